/*
 * Builds a TorneRel banner view for each loadAd call, sized from the requested ironSource banner
 * size. Once the SDK reports a load, the view is handed to the mediation listener with centered,
 * full-size layout params. No field keeps the banner object; only its listener closure refers to
 * it, and destroyAd does nothing. Clicks pass through a flag created for each load, so each banner
 * reports at most one click.
 */
package com.ironsource.adapters.custom.tornerel;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelBannerListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelBannerAds;
import com.tornerel.tax.core.AdSize;
import com.tornerel.tax.utils.TorneRelHelper;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Loads one TorneRel banner per loadAd call, with auto-refresh off, and relays its events to the
 * mediation listener.
 */
public class TorneRelCustomBanner extends BaseBanner<TorneRelCustomAdapter> {

     public TorneRelCustomBanner(NetworkSettings networkSettings) {
          super(networkSettings);
     }

     @Override
     public void destroyAd(@NotNull AdData adData) {

     }

     @Override
     public void loadAd(@NotNull AdData adData, @NotNull Activity activity, @NotNull ISBannerSize bannerSize, @NotNull BannerAdListener listener) {

          // The placement comes from the "placementId" configuration entry; a missing entry makes
          // toString throw on the null value.
          if (adData != null) {
               Map<String, Object> config = adData.getConfiguration();               String placementId = config.get("placementId").toString();

               final TorneRelBannerAds torneRelBannerAds = new TorneRelBannerAds(activity);

               torneRelBannerAds.setAdUnitId(placementId);

               // Only widths are compared: a size whose width equals BANNER's gets 320x50, and
               // every other size gets 300x250.
               if (bannerSize.getWidth() == ISBannerSize.BANNER.getWidth()) {
                    torneRelBannerAds.setAdSize(AdSize.Banner_320_50); //仅针对 TorneRel 传入参数
               } else {
                    torneRelBannerAds.setAdSize(AdSize.Banner_300_250); //仅针对 TorneRel 传入参数
               }

               torneRelBannerAds.setAutoRefresh(false);
               // A one-element array lets the anonymous listener flip the flag, since captured
               // locals must be effectively final. A new array per loadAd means each banner
               // reports one click and drops later ones.
               final boolean[] isClick = new boolean[1];

               torneRelBannerAds.setListener(new OnTorneRelBannerListener() {
                    @Override
                    public void onAdLoaded() {
                         // The view fills its parent and is centered within it.
                         FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                         lParams.gravity = Gravity.CENTER;
                         listener.onAdLoadSuccess(torneRelBannerAds.getAdView(), lParams);
                    }

                    @Override
                    public void onAdShown() {
                         listener.onAdOpened();
                    }

                    @Override
                    public void onAdClicked() {

                         if (!isClick[0]) {
                              // The custom event is reported before the mediation callback, and
                              // both happen only on the first click.
                              TorneRelHelper.reportCustomEvent(activity, "ironsource_ads_banner_click", placementId);
                              listener.onAdClicked();
                              isClick[0] = true;
                         }
                    }

                    // Close events are not relayed.
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(TorneRelAdError torneRelAdError) {
                         listener.onAdLoadFailed(ErrorUtils.getType(torneRelAdError), torneRelAdError.getCode(), torneRelAdError.getMessage());
                    }
               });

               torneRelBannerAds.loadBanner();

          }
     }
}
