/*
 * Wraps one FrameLayout sized from the chosen AdSize. loadBanner() requests the slot's ad, and
 * when the answer arrives it builds an HtmlAdView that renders into that container. The unit id
 * and listener are taken when loadBanner() runs. The size is read again when the answer arrives.
 */
package com.tornerel.tax.api;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.tax.ad.loader.HtmlAdView;
import com.tornerel.tax.core.AdSize;
import com.tornerel.tax.support.ViewUtils;

/** An HTML banner shown in its own container, {@link #getAdView()}. */
public class TorneRelBannerAds {

  /**
   * Created once and returned by getAdView(). Each loaded ad renders into this same container.
   */
  private final FrameLayout adView;
  private String adUnitId;
  private AdSize adSize = AdSize.Banner_320_50;
  private boolean autoRefresh;
  private OnTorneRelBannerListener listener;
  /**
   * Replaced each time an answer produces a new loader.
   */
  private HtmlAdView loader;

  public TorneRelBannerAds(Activity activity) {
    adView = new FrameLayout(activity);
    // Applies the default 320x50 size, so the container has layout params before any setAdSize
    // call.
    setAdSize(adSize);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
    // Replaces the container's layout params with the size converted from dp to pixels for this
    // screen.
    adView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewUtils.dpToPxByDensity(adView.getContext(), adSize.width),
        ViewUtils.dpToPxByDensity(adView.getContext(), adSize.height)));
  }

  /** Whether the banner reloads by itself; it loads only on {@link #loadBanner()} when off. */
  public void setAutoRefresh(boolean autoRefresh) {
    this.autoRefresh = autoRefresh;
  }

  public void setListener(OnTorneRelBannerListener listener) {
    this.listener = listener;
  }

  public FrameLayout getAdView() {
    return adView;
  }

  public void loadBanner() {
    // Each call creates a new AdRelay, so only the listener set at this point hears about this
    // load.
    TorneRelAds.requestAd(adUnitId, new AdRelay(listener), config -> {
      loader = new HtmlAdView(adUnitId, config, adView);
      // The loader gets the size in dp, not the pixel size given to the container.
      loader.adWidth = adSize.width;
      loader.adHeight = adSize.height;
      return loader;
    });
  }
}
