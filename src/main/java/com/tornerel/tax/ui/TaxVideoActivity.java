/*
 * Sets up the shared video ad activity for interstitial and rewarded video. onAdData chooses the
 * reward callback, the control lock and the skip mode from the listener and config. addControls
 * builds the overlay buttons, and the two factory methods supply the session runnable and the
 * playback listener. Close is made visible after skipOffsetSeconds once the page is shown, when
 * the video finishes, or through updateSkipButton, and closeShown records it. Skip and close both
 * end the ad, while replay hides itself and restarts the same file.
 */
package com.tornerel.tax.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.tax.R;
import com.tornerel.tax.ads.RewardAdapter;
import com.tornerel.tax.ads.VideoActivityPlaybackListener;
import com.tornerel.tax.ads.VideoSessionRunnable;
import com.tornerel.tax.parse.config.VideoAdData;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.support.ViewUtils;

/**
 * Full-screen video ad (interstitial or rewarded). VideoActivityPlaybackListener drives the
 * countdown and decides when skip, close and replay appear; a rewarded ad (one whose listener is a
 * RewardAdapter.RewardListener) keeps skip and close hidden until the video ends.
 */
public class TaxVideoActivity extends VideoAdActivity {
    /** Skip mode used when the ad config carries no settings. */
    public static final int DEFAULT_SKIP_MODE = 2;

    /**
     * Non-null only for rewarded ads, where it wraps the listener in a RewardAdapter; its presence
     * also sets controlsLocked.
     */
    public EventReporter.Callback rewardCallback;
    /** Seconds before skip/close appear when skipMode is not 1. */
    public int defaultSkipTime = DEFAULT_SKIP_SECONDS;
    /** 1: skip after the ad's skipOffsetSeconds, showing close first; otherwise after defaultSkipTime. */
    public int skipMode;
    /**
     * Set whenever close is shown or requested, even while the lock keeps the button hidden.
     */
    public boolean closeShown;
    /**
     * True for rewarded ads; updateSkipButton then records requests but makes nothing visible.
     */
    public boolean controlsLocked;

    public View skipView;
    public View replayView;
    public View replayLabel;
    public View infoView;

    public static void start(String slotId) {
        launch(TaxVideoActivity.class, slotId);
    }

    @Override
    protected void onAdData(VideoAdData data) {
        // instanceof is false for a null listener, so a missing listener, like any listener that
        // is not a RewardListener, gives no reward callback.
        rewardCallback = adListener instanceof RewardAdapter.RewardListener
                ? new RewardAdapter((RewardAdapter.RewardListener) adListener) : null;
        controlsLocked = rewardCallback != null;
        // Each link of config.timing.settings is null-checked, so a partial config falls back to
        // DEFAULT_SKIP_MODE, 2.
        skipMode = config != null && config.timing != null && config.timing.settings != null
                ? config.timing.settings.mode : DEFAULT_SKIP_MODE;
    }

    @Override
    protected void addControls() {
        addControl(countdownView, Gravity.TOP | Gravity.START, View.GONE);
        addControl(closeView, Gravity.TOP | Gravity.END, View.GONE);
        // Close and skip share one listener, so skipping ends the ad in the same way closing does.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        };
        closeView.setOnClickListener(close);
        skipView = label("Skip");
        addControl(skipView, Gravity.BOTTOM | Gravity.END, View.GONE);
        skipView.setOnClickListener(close);
        infoView = label(getString(R.string.tornerel_ads_know_more));
        addControl(infoView, Gravity.BOTTOM | Gravity.START, View.GONE);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClickThrough();
            }
        });
        replayView = label("\u21BB");
        addControl(replayView, Gravity.CENTER, View.GONE);
        replayLabel = label("Replay");
        // The label is centred like the icon and then pushed 80 dp lower, converted to pixels by
        // density, so it sits below the icon.
        addControl(replayLabel, Gravity.CENTER, View.GONE);
        ((FrameLayout.LayoutParams) replayLabel.getLayoutParams()).topMargin = ViewUtils.dpToPxByDensity(this, 80);
        View.OnClickListener replay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both replay controls hide before the restart; replay reuses the last path, so
                // the start and quartile events are reported again.
                replayView.setVisibility(View.GONE);
                replayLabel.setVisibility(View.GONE);
                mediaView.replay();
            }
        };
        replayView.setOnClickListener(replay);
        replayLabel.setOnClickListener(replay);
    }

    @Override
    protected Runnable createSessionRunnable() {
        return new VideoSessionRunnable(this);
    }

    @Override
    protected TaxMediaView.PlaybackListener createPlaybackListener() {
        return new VideoActivityPlaybackListener(this);
    }

    @Override
    protected void onHtmlShown() {
        // Close appears skipOffsetSeconds after the page is shown; multiplying by 1000L gives
        // milliseconds as a long, so 5 seconds posts after 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeShown = true;
                closeView.setVisibility(View.VISIBLE);
            }
        }, skipOffsetSeconds * 1000L);
    }

    @Override
    public void startCountdown() {
        // Shows the total length in whole seconds before counting down; 15500 ms shows 15s, and a
        // video not yet prepared shows 0s.
        countdownView.setText(mediaView.getVideoLength() / 1000 + "s");
        super.startCountdown();
    }

    /** On end or error: the countdown and skip go, close stays. */
    public void onVideoFinished() {
        countdownView.setVisibility(View.GONE);
        skipView.setVisibility(View.GONE);
        // closeShown is set together with the visibility, so later checks treat close as already
        // shown.
        closeShown = true;
        closeView.setVisibility(View.VISIBLE);
    }

    public static void updateSkipButton(TaxVideoActivity act) {
        // Defaults to the skip variant.
        updateSkipButton(act, false);
    }

    /** Shows skip, or with {@code closeVariant} the close button; neither while controls are locked. */
    public static void updateSkipButton(TaxVideoActivity act, boolean closeVariant) {
        // The close variant always records closeShown, even when the lock keeps the button hidden;
        // the skip variant records nothing.
        if (closeVariant) {
            act.closeShown = true;
            if (!act.controlsLocked) {
                act.closeView.setVisibility(View.VISIBLE);
            }
        } else if (!act.controlsLocked) {
            act.skipView.setVisibility(View.VISIBLE);
        }
    }
}
