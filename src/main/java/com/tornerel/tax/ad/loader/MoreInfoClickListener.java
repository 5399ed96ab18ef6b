/*
 * On click, hands the stored context and url to the native ad's openLandingPage, so the page opens
 * through that ad. All three fields are fixed in the constructor.
 */
package com.tornerel.tax.ad.loader;

import android.content.Context;
import android.view.View;

/** Opens the page the ad's "more" icon names. */
public class MoreInfoClickListener implements View.OnClickListener {
    public final NativeAdImpl nativeAd;
    public final Context context;
    public final String url;

    public MoreInfoClickListener(NativeAdImpl nativeAd, Context context, String url) {
        this.nativeAd = nativeAd;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        nativeAd.openLandingPage(context, url);
    }
}
