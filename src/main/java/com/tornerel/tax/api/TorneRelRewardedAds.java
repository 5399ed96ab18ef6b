package com.tornerel.tax.api;

import android.app.Activity;

import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.ad.loader.VastAdLoader;
import com.tornerel.tax.ads.RewardAdapter;

/** A rewarded video ad; it plays in the SDK's own activity and the server confirms the reward. */
public class TorneRelRewardedAds {

  private String adUnitId;
  private OnTorneRelRewardListener listener;
  private VastAdLoader loader;
  private boolean loaded;

  public TorneRelRewardedAds(Activity activity) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setListener(OnTorneRelRewardListener listener) {
    this.listener = listener;
  }

  public void loadReward() {
    loaded = false;
    TorneRelAds.requestAd(adUnitId, new Relay(), config -> loader = new VastAdLoader(adUnitId, config));
  }

  public void showReward() {
    if (!loaded) {
      listener.onAdShowFailed(TorneRelAdError.internalError("no ad loaded"));
      return;
    }
    loader.showAd();
  }

  /** The reward the user earned. */
  public static class RewardItem {
  }

  private class Relay extends AdEventListener implements RewardAdapter.RewardListener {

    @Override
    public void onAdLoaded() {
      loaded = true;
      listener.onAdLoaded();
    }

    @Override
    public void onAdLoadFailed(TorneRelAdError error) {
      listener.onAdFailedToLoad(error);
    }

    @Override
    public void onAdImpression() {
      listener.onAdShown();
    }

    @Override
    public void onAdClicked() {
      listener.onAdClicked();
    }

    @Override
    public void onAdClosed() {
      listener.onAdClosed();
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
      listener.onRewarded(new RewardItem());
    }

    @Override
    public void onAdRewardFailed() {
      listener.onRewardFailed();
    }
  }
}
