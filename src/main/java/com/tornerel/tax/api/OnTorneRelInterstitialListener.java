/*
 * Adds a show failure, reported when show is called without a successful load.
 */
package com.tornerel.tax.api;

public interface OnTorneRelInterstitialListener extends OnTorneRelBannerListener {

  void onAdShowFailed(TorneRelAdError error);
}
