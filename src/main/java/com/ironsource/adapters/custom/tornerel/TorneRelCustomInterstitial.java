/*
 * Loads a TorneRel interstitial for the configured placement and maps its callbacks onto the
 * listener given to loadAd; showAd only asks the stored ad to show. Every loadAd replaces the
 * stored ad and its listener, so show always targets the most recent load. Availability is a flag
 * raised by the load callback and lowered by the close callback.
 */
package com.ironsource.adapters.custom.tornerel;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelInterstitialListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelInterstitialAds;
import com.tornerel.tax.utils.TorneRelHelper;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TorneRelCustomInterstitial extends BaseInterstitial<TorneRelCustomAdapter> {

    /**
     * Null until the first loadAd with non-null adData; each later load replaces it.
     */
    private TorneRelInterstitialAds mTorneRelInterstitialAds;
    /**
     * Set true in onAdLoaded and false only in onAdClosed; a failed load or show leaves it
     * unchanged.
     */
    private boolean mIsAdAvailable;

    public TorneRelCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);

    }

    @Override
    public void showAd(@NotNull AdData adData, @NotNull final InterstitialAdListener interstitialAdListener) {

        // Does nothing before any load. The listener passed here is unused: shown, click, close
        // and show-failure events arrive through the listener captured in loadAd.
        if (mTorneRelInterstitialAds != null) { mTorneRelInterstitialAds.show();
        }
    }

    @Override
    public void loadAd(@NotNull AdData adData, @NotNull Activity activity, @NotNull InterstitialAdListener adListener) {
        if (adData != null) {
            Map<String, Object> config = adData.getConfiguration();
            final String placementId = config.get("placementId").toString();
            mTorneRelInterstitialAds = new TorneRelInterstitialAds(activity);
            mTorneRelInterstitialAds.setAdUnitId(placementId);

            // This one-element array is created per load so the anonymous listener can mark the
            // first click; later clicks on the same ad are dropped.
            final boolean[] isClick = new boolean[1];

            mTorneRelInterstitialAds.setListener(new OnTorneRelInterstitialListener() {
                @Override
                public void onAdLoaded() {
                    mIsAdAvailable = true;
                    adListener.onAdLoadSuccess();
                }

                @Override
                public void onAdShown() {
                    adListener.onAdOpened();
                }

                @Override
                public void onAdClicked() {

                    if (!isClick[0]) {
                        TorneRelHelper.reportCustomEvent(activity, "ironsource_ads_interstitial_click", placementId);
                        adListener.onAdClicked();
                        isClick[0] = true;
                    }

                }

                @Override
                public void onAdClosed() {
                    mIsAdAvailable = false;
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(TorneRelAdError torneRelAdError) {
                    adListener.onAdLoadFailed(ErrorUtils.getType(torneRelAdError), torneRelAdError.getCode(), torneRelAdError.getMessage());
                }

                @Override
                public void onAdShowFailed(TorneRelAdError torneRelAdError) {
                    adListener.onAdShowFailed(torneRelAdError.getCode(), torneRelAdError.getMessage());
                }
            });

            mTorneRelInterstitialAds.loadInterstitial();
        }
    }

    @Override
    public boolean isAdAvailable(@NotNull AdData adData) {
        // Reads the flag without consulting adData, so one instance reports a single ad's state.
        return mIsAdAvailable;
    }
}
