/*
 * Shared click routing and once-only tracking for ad views built on BaseAdLoader. handleClickUrl
 * tries the deep link, then the fallback deep link, and then routes the click URL to an app URI, a
 * special URL or a landing page, where openLandingPage picks the system browser or
 * TaxWebViewActivity. recordImpression posts the open-measurement impression to the main thread,
 * sends two tracking batches and events, and then notifies the listener and reporter.
 * sendListTracking sends one caller-supplied list once. The public fields are state shared with
 * subclasses such as HtmlAdView.
 */
package com.tornerel.tax.ad.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.report.ReportInfo;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.support.BrowserSettings;
import com.tornerel.tax.support.ConfigReader;
import com.tornerel.tax.support.MainThreadPoster;
import com.tornerel.tax.support.UrlMacros;
import com.tornerel.tax.support.cache.AdCache;
import com.tornerel.tax.ui.TaxWebViewActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseAdView extends BaseAdLoader {
    // Extra keys of the landing page (TaxWebViewActivity)
    public static final String EXTRA_URL = StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{});
    /**
     * Intent extra key that openLandingPage uses for the AdCache key holding the ad config.
     */
    public static final String EXTRA_CACHE_ID = StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{});
    /**
     * Intent extra key that openLandingPage uses for the slot id.
     */
    public static final String EXTRA_SLOT_ID = StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{});

    /**
     * Each of these flags lets its tracking batch go out at most once per instance, and nothing
     * here resets them.
     */
    public boolean firstTrackingSent;
    public boolean secondTrackingSent;
    public boolean listTrackingSent;

    /**
     * Open-measurement session and events used by recordImpression, which needs both to be
     * non-null.
     */
    public AdSession adSession;
    public AdEvents adEvents;
    /**
     * Set just before impressionOccurred so the OM impression is signalled at most once, even if
     * that call throws.
     */
    public boolean impressionRecorded;

    /**
     * Ad size in dp, which HtmlAdView converts with dpToPxByDensity; a value of zero or less in
     * either field makes it use the match-parent, wrap-content layout.
     */
    public int adWidth;
    public int adHeight;

    /**
     * Counts the one-second ticks on which HtmlAdView found the ad visible and uncovered; it is
     * compared with the configured minDuration.
     */
    public int visibleCheckCount;

    /**
     * When true, HtmlAdView.scheduleVisibilityCheck stops posting new ticks.
     */
    public boolean stopped;

    public BaseAdView(String slotId, ConfigResponse adConfig) {
        super(slotId, adConfig);
    }

    /**
     * Depth-first and post-order: a nested group's descendants are added before the group itself,
     * so a parent holding group G, which holds view V, yields [V, G]; the parent itself is never
     * added.
     */
    public void collectChildViews(ViewGroup parent, ArrayList<View> list) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup)
                collectChildViews((ViewGroup) child, list);
            list.add(child);
        }
    }

    public final void openAppUri(Context context, String uri) {
        Intent intent = new Intent(
                StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{})
        );
        intent.setData(Uri.parse(uri));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openLandingPage(Context context, String url) {
        Intent intent;
        // A global switch picks an external intent with an added category, or the in-app
        // TaxWebViewActivity with url, cache key and slot id extras.
        if (BrowserSettings.useSystemBrowser) {
            intent = new Intent(
                    StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}),
                    Uri.parse(url)
            );
            intent.addCategory(
                    StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{})
            );
        } else {
            intent = new Intent(context, TaxWebViewActivity.class);
            intent.putExtra(
                    EXTRA_URL,
                    url
            );
            // Store the config under a fresh id that is passed to the activity
            String uuid = UUID.randomUUID().toString();
            // The activity receives only this random key, so each call adds a separate AdCache
            // entry.
            AdCache.getInstance().put(uuid, adConfig);
            intent.putExtra(
                    EXTRA_CACHE_ID,
                    uuid
            );
            intent.putExtra(
                    EXTRA_SLOT_ID,
                    slotId
            );
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The deep link wins if it can be launched; otherwise a non-empty fallback deep link is
     * launched. If there is no deep link, or it can't be launched and has no fallback, control
     * falls through to routing the URL.
     */
    public void handleClickUrl(Context context, String url) {
        ConfigResponse.AdUnit adData = this.adData;
        if (!TextUtils.isEmpty(adData.deepLink)) {
            if (ConfigReader.isLaunchable(context, adData.deepLink)) {
                StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{-10, 47});
                ConfigReader.launch(context, adData.deepLink);
                return;
            } else if (!TextUtils.isEmpty(adData.fallbackDeepLink)) {
                StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{13, 118});
                ConfigReader.launch(context, adData.fallbackDeepLink);
                return;
            }
        }
        // A null or empty URL ends the click quietly.
        if (TextUtils.isEmpty(url)) return;
        // The first matching test wins, and a URL that matches none of the three is ignored. Any
        // Throwable, such as no activity handling the intent, is only logged.
        try {
            if (url.startsWith(
                    StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{})
            )) {
                openAppUri(context, url);
            } else if (ConfigReader.isSpecialUrl(url)) {
                ConfigReader.openSpecialUrl(context, null, url);
            } else if (url.startsWith(
                    StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{})
            )) {
                openLandingPage(context, url);
            }
        } catch (Throwable e) {
            LogUtil.v(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}) + e.getMessage());
        }
    }

    public void recordImpression() {
        LogUtil.d(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}));
        // Only the OM impression runs on the main thread; the tracking below runs on the caller's
        // thread straight after posting.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adSession != null && !impressionRecorded && adEvents != null) {
                        impressionRecorded = true;
                        adEvents.impressionOccurred();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Both batches need adData; when it is null they are skipped and their flags stay false,
        // so a later call retries them.
        if (!firstTrackingSent && adData != null) {
            EventReporter.reportUrls(TorneRelAds.getContext(), adData.firstTrackingUrls, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}));
            EventReporter.reportEvent(TorneRelAds.getContext(), adData.eventUrl, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), 0L, adConfig);
            firstTrackingSent = true;
        }
        if (!secondTrackingSent && adData != null) {
            EventReporter.reportUrls(TorneRelAds.getContext(), adData.secondTrackingUrls, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}));
            EventReporter.reportEvent(TorneRelAds.getContext(), adData.eventUrl, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), 0L, adConfig);
            secondTrackingSent = true;
        }
        // The listener and reporter are not guarded and fire on every call, so callers must avoid
        // repeat calls, as HtmlAdView does with impressionSent.
        if (listener != null) {
            listener.onAdImpression();
        }
        if (reporter != null) {
            reporter.reportIndex(1);
        }
    }

    /**
     * Only the first call per instance does anything. Macros in listTracking are filled from
     * reportInfo before the URLs are sent, and reportInfo also goes with the event as JSON extras.
     */
    public void sendListTracking(ArrayList<String> listTracking, ReportInfo reportInfo) {
        if (!listTrackingSent && adData != null) {
            Context context = TorneRelAds.getContext();
            ArrayList<String> trackingUrls = UrlMacros.replaceMacros(listTracking, reportInfo);
            EventReporter.reportUrls(context, trackingUrls, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}));
            JSONObject json = EventReporter.toJson(reportInfo);
            EventReporter.reportEventWithExtras(TorneRelAds.getContext(), adData.eventUrl, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), 0L, adConfig, json, null);
            listTrackingSent = true;
        }
    }
}
