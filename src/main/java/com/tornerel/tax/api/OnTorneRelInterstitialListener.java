package com.tornerel.tax.api;

public interface OnTorneRelInterstitialListener {

  void onAdLoaded();

  void onAdShown();

  void onAdClicked();

  void onAdClosed();

  void onAdFailedToLoad(TorneRelAdError error);

  void onAdShowFailed(TorneRelAdError error);
}
