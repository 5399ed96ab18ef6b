package com.tornerel.tax.ad.loader;

import android.view.View;

import com.tornerel.tax.api.TorneRelAds;

/** Opens the ad network's privacy page when the privacy icon is tapped. */
public class PrivacyClickListener implements View.OnClickListener {
    public final BaseAdView adView;

    public PrivacyClickListener(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.openLandingPage(v.getContext(), TorneRelAds.getServerUrl() + "/privacy");
    }
}
