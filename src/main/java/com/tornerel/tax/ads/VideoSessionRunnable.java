/*
 * Creates the Open Measurement session for the video ad activity and wires its AdEvents, and in
 * non-HTML mode its MediaEvents, onto the activity. A non-empty on-disk media file in the VAST
 * config selects a VIDEO creative, html mode selects HTML_DISPLAY and anything else
 * NATIVE_DISPLAY. Session setup follows create, register view, prepare, start, loaded; a throwable
 * at any step is only logged, and the steps after it are skipped.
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
import com.tornerel.tax.ui.TaxVideoActivity;

public class VideoSessionRunnable implements Runnable {
    public final TaxVideoActivity activity;

    public VideoSessionRunnable(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (!activity.htmlMode) {
                final boolean isVideoMode = activity.vastConfig != null
                        && !TextUtils.isEmpty(activity.vastConfig.getDiskMediaFileUrl());
                activity.adSession = AdSessionFactory.createAdSession(TorneRelAds.getContext(),
                        null,
                        isVideoMode ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY, activity.adInfo.enabled);
                // With no session from the factory, this run assigns no event objects and
                // registers nothing.
                if (activity.adSession != null) {
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession);
                    activity.mediaEvents = MediaEvents.createMediaEvents(activity.adSession);
                    // Existing session or media events on the media view are never overwritten;
                    // only missing ones are filled in.
                    if (isVideoMode && activity.mediaView != null) {
                        if (activity.mediaView.adSession == null) {
                            activity.mediaView.adSession = activity.adSession;
                        }
                        if (activity.mediaView.mediaEvents == null) {
                            activity.mediaView.mediaEvents = activity.mediaEvents;
                        }
                    }
                    activity.adSession.registerAdView(activity.videoView);
                    // prepareSession runs on the registered but not yet started session, ahead of
                    // start.
                    TaxVideoActivity.prepareSession(activity);
                    activity.adSession.start();
                    if (activity.adEvents != null) {
                        if (isVideoMode) {
                            // The skip offset given to the measurement session is the same
                            // skipOffsetSeconds the progress logic uses as its threshold in skip
                            // mode 1.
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
                activity.adSession = AdSessionFactory.createAdSession(TorneRelAds.getContext(),
                        null, CreativeType.HTML_DISPLAY, activity.adInfo.enabled);
                if (activity.adSession != null) {
                    // In html mode the web view, not the video view, is registered as the measured
                    // ad view.
                    activity.adSession.registerAdView(activity.webView);
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession);
                    TaxVideoActivity.prepareSession(activity);
                    activity.adSession.start();
                    if (activity.adEvents != null) {
                        activity.adEvents.loaded();
                    }
                }
            }
        } catch (Throwable t) {
            Log.d("TaxVideoActivity", "createSession failed", t);
        }
    }
}
