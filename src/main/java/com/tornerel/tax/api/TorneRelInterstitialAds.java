package com.tornerel.tax.api;

import android.app.Activity;

import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.ad.loader.VastAdLoader;

/** A full-screen video ad; it plays in the SDK's own activity. */
public class TorneRelInterstitialAds {

  private String adUnitId;
  private OnTorneRelInterstitialListener listener;
  private VastAdLoader loader;
  private boolean loaded;

  public TorneRelInterstitialAds(Activity activity) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setListener(OnTorneRelInterstitialListener listener) {
    this.listener = listener;
  }

  public void loadInterstitial() {
    loaded = false;
    TorneRelAds.requestAd(adUnitId, new Relay(), config -> loader = new VastAdLoader(adUnitId, config));
  }

  public void show() {
    if (!loaded) {
      listener.onAdShowFailed(TorneRelAdError.internalError("no ad loaded"));
      return;
    }
    loader.showAd();
  }

  private class Relay extends AdEventListener {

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
  }
}
