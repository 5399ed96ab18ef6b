/*
 * AdRelay forwards the loader's load, impression, click and close events to these callbacks.
 */
package com.tornerel.tax.api;

public interface OnTorneRelBannerListener {

  void onAdLoaded();

  void onAdShown();

  void onAdClicked();

  void onAdClosed();

  void onAdFailedToLoad(TorneRelAdError error);
}
