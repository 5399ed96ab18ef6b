package com.tornerel.tax.api;

import com.tornerel.tax.ad.loader.AdEventListener;

/** Relays a loader's events to the public listener of the ad, and remembers a successful load. */
class AdRelay extends AdEventListener {

  final OnTorneRelBannerListener listener;
  boolean loaded;

  AdRelay(OnTorneRelBannerListener listener) {
    this.listener = listener;
  }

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
