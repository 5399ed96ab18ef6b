/*
 * Builds and starts an Open Measurement ad session for the app-open activity and stores the
 * session and its event objects on the activity. The creative type is HTML_DISPLAY in html mode,
 * VIDEO when the VAST config has a non-empty on-disk media file, and NATIVE_DISPLAY otherwise.
 * Steps run in a fixed order: create, register the ad view, prepare, start, then signal loaded.
 * Any throwable is logged and swallowed, so a failed setup leaves whatever fields were already
 * assigned.
 */
package com.tornerel.tax.ads;

import android.text.TextUtils;
import android.util.Log;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.ui.AppOpenAdActivity;

public class AppOpenSessionRunnable implements Runnable{
    public final AppOpenAdActivity activity;

    public AppOpenSessionRunnable(AppOpenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (!activity.htmlMode) {
                final boolean isVideoMode = activity.vastConfig != null
                        && !TextUtils.isEmpty(activity.vastConfig.getDiskMediaFileUrl());
                // A null session from the factory skips all further setup, so this run assigns no
                // adEvents or mediaEvents.
                activity.adSession = AdSessionFactory.createAdSession(
                        TorneRelAds.getContext()
                        , null
                        , isVideoMode ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY
                        , activity.adInfo.enabled);
                if (activity.adSession != null) {
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession);
                    activity.mediaEvents = MediaEvents.createMediaEvents(activity.adSession);
                    // The media view gets the session and media events only when it has none, so
                    // one it already holds is kept.
                    if (isVideoMode && activity.mediaView != null) {
                        if (activity.mediaView.adSession == null) {
                            activity.mediaView.adSession = activity.adSession;
                        }
                        if (activity.mediaView.mediaEvents == null) {
                            activity.mediaView.mediaEvents = activity.mediaEvents;
                        }
                    }
                    activity.adSession.registerAdView(activity.videoView);
                    AppOpenAdActivity.prepareSession(activity);
                    // The session is started before loaded is signalled, as Open Measurement
                    // expects events on a started session.
                    activity.adSession.start();
                    if (activity.adEvents != null) {
                        if (isVideoMode) {
                            // Video creatives report as skippable after skipOffsetSeconds, with
                            // autoplay set and a standalone position.
                            VastProperties vastProperties =
                                    VastProperties.createVastPropertiesForSkippableMedia(
                                            activity.skipOffsetSeconds,
                                            true, Position.STANDALONE);
                            activity.adEvents.loaded(vastProperties);
                        } else {
                            activity.adEvents.loaded();
                        }
                    }
                }
            } else {
                activity.adSession = AdSessionFactory.createAdSession(
                        TorneRelAds.getContext()
                        , null
                        , CreativeType.HTML_DISPLAY
                        , activity.adInfo.enabled);
                if (activity.adSession != null) {
                    // The HTML branch registers the web view and creates no media events.
                    activity.adSession.registerAdView(activity.webView);
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession);
                    AppOpenAdActivity.prepareSession(activity);
                    activity.adSession.start();
                    if (activity.adEvents != null) {
                        activity.adEvents.loaded();
                    }
                }
            }
        } catch (Throwable t) {
            Log.d("AppOpenAdActivity", "createSession failed", t);
        }
    }
}
