/*
 * Works like the interstitial, but with a Relay that also forwards video start and end and the
 * server's reward verdict to the OnTorneRelRewardListener.
 */
package com.tornerel.tax.api;

import android.app.Activity;

import com.tornerel.tax.ad.loader.VastAdLoader;
import com.tornerel.tax.ads.RewardAdapter;

/** A rewarded video ad; it plays in the SDK's own activity and the server confirms the reward. */
public class TorneRelRewardedAds {

  private String adUnitId;
  private OnTorneRelRewardListener listener;
  private VastAdLoader loader;
  private Relay relay;

  public TorneRelRewardedAds(Activity activity) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setListener(OnTorneRelRewardListener listener) {
    this.listener = listener;
  }

  public void loadReward() {
    // A new Relay for each load, so loaded is reset and later events go to the listener set now.
    relay = new Relay(listener);
    TorneRelAds.requestAd(adUnitId, relay, config -> loader = new VastAdLoader(adUnitId, config));
  }

  public void showReward() {
    // Shows only after this load's relay has seen onAdLoaded. Otherwise the listener gets
    // onAdShowFailed.
    if (relay == null || !relay.loaded) {
      listener.onAdShowFailed(TorneRelAdError.internalError("no ad loaded"));
      return;
    }
    loader.showAd();
  }

  /** The reward the user earned. */
  public static class RewardItem {
  }

  /**
   * The loader sees this as an AdEventListener for the video events, and the reward check reaches
   * it as a RewardAdapter.RewardListener.
   */
  private static class Relay extends AdRelay implements RewardAdapter.RewardListener {

    /**
     * Kept with the reward type because AdRelay's own field is typed as the banner listener, which
     * lacks the video and reward methods.
     */
    private final OnTorneRelRewardListener listener;

    Relay(OnTorneRelRewardListener listener) {
      super(listener);
      this.listener = listener;
    }

    @Override
    public void onAdVideoStart() {
      listener.onVideoStart();
    }

    @Override
    public void onAdVideoEnd() {
      listener.onVideoCompleted();
    }

    @Override
    public void onAdReward() {
      // Each confirmed reward creates a new, empty RewardItem. It carries no amount.
      listener.onRewarded(new RewardItem());
    }

    @Override
    public void onAdRewardFailed() {
      listener.onRewardFailed();
    }
  }
}
