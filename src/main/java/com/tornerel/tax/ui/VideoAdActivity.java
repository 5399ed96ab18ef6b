/*
 * Base full-screen activity for video-style ads. launch starts it in a new task with a slot id,
 * and onCreate reads the ad data cached under that id in VastAdLoader.AdCache, finishing at once
 * if there is none. It then picks a media source, or renders the ad markup as HTML when there is
 * no source. Next it builds the overlay controls and posts OMID session creation and then the
 * impression to the main-thread handler. Subclasses supply their settings, controls, session,
 * playback listener and HTML behaviour through the abstract hooks, and release reports the close
 * at most once.
 */
package com.tornerel.tax.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.ad.loader.VastAdLoader;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.parse.config.VideoAdData;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.support.ViewUtils;
import com.tornerel.tax.vast.VastConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What the video and app-open activities share: the ad read back from VastAdLoader.AdCache by the
 * slot id extra, the player (or, with no media at all, a web view showing the creative), the
 * loading/countdown/close/progress views, impression and close.
 */
public abstract class VideoAdActivity extends Activity {
    /**
     * Intent extra key for the slot id; the same id is the key of the ad in VastAdLoader.AdCache.
     */
    public static final String EXTRA_SLOT_ID = "slotId";
    /** Skip offset in seconds when neither the loader (closeTime) nor the VAST markup gives one. */
    public static final int DEFAULT_SKIP_SECONDS = 5;

    public String slotId;
    public ConfigResponse config;
    public ConfigResponse.AdUnit adInfo;
    public AdEventListener adListener;
    public AdEventReporter reporter;
    public VastConfig vastConfig;
    /**
     * True when no media source was found; the creative is then shown in webView and mediaView
     * stays null.
     */
    public boolean htmlMode;
    /**
     * Resolved once in onCreate, from closeTime, then the VAST skip offset, then
     * DEFAULT_SKIP_SECONDS.
     */
    public int skipOffsetSeconds;
    public long startTimeMillis;
    public PlaybackControl playbackControl;
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread. Messages go to
     * onHandlerMessage so subclasses can drive timers; showError removes what=0 messages and
     * release removes all of them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return onHandlerMessage(msg);
        }
    });

    public FrameLayout rootView;
    public TaxMediaView mediaView;
    public View videoView;
    public WebView webView;
    public View loadingView;
    public TextView countdownView;
    public View closeView;
    public TextView errorView;
    public ProgressBar progressBar;
    /**
     * Holds every overlay added through addControl plus the progress bar; prepareSession registers
     * each one with OMID as a friendly obstruction.
     */
    public final List<View> controls = new ArrayList<>();

    public AdSession adSession;
    public AdEvents adEvents;
    public MediaEvents mediaEvents;

    /**
     * Makes release run its close reporting at most once, whichever of closeAd or onDestroy comes
     * first. It is also set when onCreate finishes for missing data, so that path reports no
     * close.
     */
    private boolean released;

    /**
     * The context comes from the SDK rather than from an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed to start the activity.
     */
    static void launch(Class<? extends VideoAdActivity> activityClass, String slotId) {
        Context context = TorneRelAds.getContext();
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_SLOT_ID, slotId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slotId = getIntent().getStringExtra(EXTRA_SLOT_ID);
        // A null slot id skips the lookup; either way, a missing entry ends the activity before
        // any view is built.
        VideoAdData data = slotId == null ? null : VastAdLoader.AdCache.Holder.INSTANCE.ads.get(slotId);
        if (data == null) {
            released = true;
            finish();
            return;
        }
        config = data.config;
        adInfo = data.adData;
        adListener = data.listener;
        reporter = data.reporter;
        vastConfig = data.vastConfig;
        // A positive closeTime wins. Otherwise a VAST offset of 0 or more is used, so 0 means
        // closable at once; with neither, the default applies. Example: closeTime 0 and VAST
        // offset 10 gives 10; closeTime 0 and no VAST config gives 5.
        skipOffsetSeconds = data.closeTime > 0 ? data.closeTime
                : vastConfig != null && vastConfig.skipOffsetSeconds >= 0 ? vastConfig.skipOffsetSeconds
                : DEFAULT_SKIP_SECONDS;
        startTimeMillis = System.currentTimeMillis();
        onAdData(data);

        String source = null;
        // Sources are tried in order: the downloaded file, the remote VAST media URL, then the
        // ad's own media URL. An empty string counts as absent.
        if (vastConfig != null && !TextUtils.isEmpty(vastConfig.getDiskMediaFileUrl())) {
            source = vastConfig.getDiskMediaFileUrl();
        } else if (vastConfig != null && !TextUtils.isEmpty(vastConfig.mediaFileUrl)) {
            source = vastConfig.mediaFileUrl;
        } else if (!TextUtils.isEmpty(data.mediaUrl)) {
            source = data.mediaUrl;
        }
        htmlMode = source == null;

        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        if (htmlMode) {
            webView = new WebView(this);
            webView.loadDataWithBaseURL(null, adInfo.markup, "text/html", "utf-8", null);
            rootView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mediaView = new TaxMediaView(this);
            videoView = mediaView;
            rootView.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // PlaybackControl gets mediaView even in HTML mode, where it is null.
        playbackControl = new PlaybackControl(mediaView);

        ProgressBar loading = new ProgressBar(this);
        loadingView = loading;
        // The spinner starts visible and is hidden by HTML mode or by showError.
        addControl(loading, Gravity.CENTER, View.VISIBLE);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // A 4 dp bar across the full width of the bottom edge; with max 100, setProgress takes a
        // percentage.
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxByDensity(this, 4), Gravity.BOTTOM);
        rootView.addView(progressBar, barParams);
        // Added directly rather than through addControl so it keeps its full-width bottom layout,
        // but still listed in controls for OMID.
        controls.add(progressBar);
        errorView = label("");
        addControl(errorView, Gravity.CENTER, View.GONE);
        // countdownView and closeView are created here but positioned by the subclass in
        // addControls.
        countdownView = label("");
        closeView = label("\u2715");
        addControls();
        setContentView(rootView);

        // Both runnables are posted rather than run now, so they run after onCreate has set the
        // content view. The session runnable goes first, so any adEvents it creates exist when the
        // impression is recorded.
        handler.post(createSessionRunnable());
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordImpression();
            }
        });
        if (htmlMode) {
            // HTML needs no buffering, so the spinner is hidden at once and onHtmlShown takes the
            // place of playback start.
            loadingView.setVisibility(View.GONE);
            onHtmlShown();
        } else {
            mediaView.setPlaybackListener(createPlaybackListener());
            // The listener is attached before the path is set, so it is in place for every event
            // the new source produces.
            mediaView.setVideoPath(source);
        }
    }

    /** Reads the subclass's own settings from the ad. */
    protected abstract void onAdData(VideoAdData data);

    /** Adds countdownView, closeView and the subclass's other controls over the player. */
    protected abstract void addControls();

    /**
     * The returned runnable runs on the handler just before recordImpression, so session objects
     * it sets are used by that impression.
     */
    protected abstract Runnable createSessionRunnable();

    protected abstract TaxMediaView.PlaybackListener createPlaybackListener();

    /** Called instead of playback when the creative is shown as HTML. */
    protected abstract void onHtmlShown();

    /**
     * Returning false lets the Handler fall through to its own handleMessage, which does nothing;
     * subclasses override this to act on timer messages.
     */
    protected boolean onHandlerMessage(Message msg) {
        return false;
    }

    public void startCountdown() {
        countdownView.setVisibility(View.VISIBLE);
    }

    public static void setProgress(VideoAdActivity act, int progress) {
        act.progressBar.setProgress(progress);
    }

    /** Shows the error code and lets the user close the ad. */
    public static void showError(VideoAdActivity act, String code) {
        Log.e(act.getClass().getSimpleName(), "playback error " + code);
        // Drops pending what=0 messages so that a subclass timer using that code stops updating
        // after an error.
        act.handler.removeMessages(0);
        act.loadingView.setVisibility(View.GONE);
        act.countdownView.setVisibility(View.GONE);
        act.errorView.setText("Video error " + code);
        act.errorView.setVisibility(View.VISIBLE);
        act.closeView.setVisibility(View.VISIBLE);
    }

    /** Declares the controls over the ad to OMID as friendly obstructions. */
    public static void prepareSession(VideoAdActivity act) {
        // adSession must already be set when this runs; controls are registered in the order they
        // were added.
        for (View control : act.controls) {
            act.adSession.addFriendlyObstruction(control, FriendlyObstructionPurpose.OTHER, "ad controls");
        }
    }

    public void recordImpression() {
        // Each sink is optional. An OMID failure is only logged and does not stop the reporter or
        // listener calls.
        if (adEvents != null) {
            try {
                adEvents.impressionOccurred();
            } catch (Throwable t) {
                Log.d(getClass().getSimpleName(), "impressionOccurred failed", t);
            }
        }
        if (reporter != null) {
            reporter.reportOpen();
        }
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    /** Opens the VAST click-through URL, if the ad has one. */
    public void openClickThrough() {
        String url = vastConfig != null ? vastConfig.clickThroughUrl : null;
        // With no VAST config or an empty URL this returns before the listener hears a click, so
        // clicks are reported only when there is a URL to open.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
        try {
            // If no app handles the URL, the click has still been reported; only a log line
            // follows.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.w(getClass().getSimpleName(), "no app opens " + url);
        }
    }

    /** Ends the ad: tells the listener and finishes. */
    public void closeAd() {
        // release runs before finish so the close is reported first; the later call from onDestroy
        // then returns early.
        release();
        finish();
    }

    private void release() {
        if (released) {
            return;
        }
        released = true;
        // Timers and pending posts are stopped first, then playback and the OMID session end, and
        // only then are close reports sent.
        handler.removeCallbacksAndMessages(null);
        if (mediaView != null) {
            mediaView.stopPlayback();
        }
        if (adSession != null) {
            adSession.finish();
        }
        if (reporter != null) {
            reporter.reportClose();
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playbackControl != null) {
            playbackControl.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playbackControl != null) {
            playbackControl.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the close control is visible. After that it acts like a tap on
        // it, so the subclass's click handler decides how closing works.
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            closeView.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without closeAd; the released flag makes the second call return
        // early.
        release();
        super.onDestroy();
    }

    protected TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        // Alpha 0x80 over black gives a half-transparent backdrop for light text.
        view.setBackgroundColor(0x80000000);
        view.setGravity(Gravity.CENTER);
        int horizontal = ViewUtils.dpToPxByDensity(this, 10);
        int vertical = ViewUtils.dpToPxByDensity(this, 6);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        return view;
    }

    protected void addControl(View view, int gravity, int visibility) {
        // Controls wrap their content and sit 12 dp from the edges at the given gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        int margin = ViewUtils.dpToPxByDensity(this, 12);
        params.setMargins(margin, margin, margin, margin);
        view.setVisibility(visibility);
        rootView.addView(view, params);
        controls.add(view);
    }
}
