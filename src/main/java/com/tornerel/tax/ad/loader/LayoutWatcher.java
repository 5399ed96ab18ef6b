/*
 * A one-shot global-layout listener that finishes an HtmlAdView load. On the first layout pass it
 * unregisters itself, loads adData.markup into the web view, and then either calls
 * recordImpression directly or starts scheduleVisibilityCheck, depending on the config.
 */
package com.tornerel.tax.ad.loader;

import android.view.ViewTreeObserver;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.support.ViewUtils;

/**
 * Loads the ad content once the container has been laid out.
 */
public class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HtmlAdView adView;
    public final ViewTreeObserver observer;

    public LayoutWatcher(HtmlAdView adView, ViewTreeObserver observer) {
        this.adView = adView;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        // Removing from an observer that is no longer alive throws IllegalStateException, so the
        // listener is removed only from a live one.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }

        LogUtil.d(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}),
                StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}) + adView.container.getWidth()
                + StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}) + adView.container.getHeight()
        );

        // layoutHandled stops a second load when more than one watcher fires for the same load.
        if (!adView.layoutHandled) {
            adView.layoutHandled = true;
            adView.webView.loadHtmlResponse(adView.adData.markup);

            if (ViewUtils.hasNoVisibilityLimits(adView.adConfig)) {
                adView.recordImpression();
            } else {
                adView.scheduleVisibilityCheck(adView.container);
            }
        }
    }
}
