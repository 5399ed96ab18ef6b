package com.tornerel.tax.ad.loader;

import com.tornerel.tax.api.TorneRelAdError;

/** Hears an ad's events; each does nothing until a subclass overrides it. */
public class AdEventListener {

  public void onAdLoaded() {
  }

  public void onAdLoadFailed(TorneRelAdError error) {
  }

  public void onAdImpression() {
  }

  public void onAdClicked() {
  }

  public void onAdClosed() {
  }

  public void onAdVideoStart() {
  }

  public void onAdVideoEnd() {
  }
}
