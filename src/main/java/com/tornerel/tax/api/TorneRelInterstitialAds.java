/*
 * loadInterstitial() requests the slot's ad through a fresh AdRelay and keeps the VastAdLoader its
 * answer creates. show() plays the ad only after that relay has seen a successful load.
 */
package com.tornerel.tax.api;

import android.app.Activity;

import com.tornerel.tax.ad.loader.VastAdLoader;

/** A full-screen video ad; it plays in the SDK's own activity. */
public class TorneRelInterstitialAds {

  private String adUnitId;
  private OnTorneRelInterstitialListener listener;
  private VastAdLoader loader;
  private AdRelay relay;

  public TorneRelInterstitialAds(Activity activity) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setListener(OnTorneRelInterstitialListener listener) {
    this.listener = listener;
  }

  public void loadInterstitial() {
    relay = new AdRelay(listener);
    // The loader is assigned only when the answer parses, and relay.loaded can become true only
    // through that loader. So loader is set whenever show() reaches showAd().
    TorneRelAds.requestAd(adUnitId, relay, config -> loader = new VastAdLoader(adUnitId, config));
  }

  public void show() {
    // Calling show() before loading, or after a failed load, reports onAdShowFailed instead of
    // showing. This path needs a listener.
    if (relay == null || !relay.loaded) {
      listener.onAdShowFailed(TorneRelAdError.internalError("no ad loaded"));
      return;
    }
    loader.showAd();
  }
}
