/*
 * Reacts to the media view's playback callbacks for the video ad activity: it shows the countdown
 * and info views on start, reports PLAY_START, quartile and PLAY_COMPLETE events, and on each
 * position update refreshes the countdown and decides which of the skip, close and replay controls
 * are visible. Both onEnd and onError call the activity's onVideoFinished, so either way of
 * leaving playback reaches it.
 */
package com.tornerel.tax.ads;

import android.util.Log;
import android.view.View;

import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.ui.PlaybackControl;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivityPlaybackListener implements TaxMediaView.PlaybackListener {
    public final TaxVideoActivity activity;

    public VideoActivityPlaybackListener(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        if (activity.adListener != null) activity.adListener.onAdVideoStart();
        activity.loadingView.setVisibility(View.GONE);
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.mediaView.getVideoLength());
            if (activity.config != null && activity.config.timing != null
                    && activity.config.timing.settings != null
                    && activity.config.timing.settings.testMode) {
                extras.put("spendTime", System.currentTimeMillis() - activity.startTimeMillis);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_START",
                0, activity.config, extras, null);
        TaxVideoActivity.setProgress(activity, 0);
        // The countdown and info views become visible only once playback has actually started.
        activity.countdownView.setVisibility(View.VISIBLE);
        activity.infoView.setVisibility(View.VISIBLE);
        activity.startCountdown();
    }

    @Override
    public void onEnd() {
        Log.v("TaxVideoActivity", "onPlayEnd");
        activity.playbackControl.onCompleted(PlaybackControl.STATE_COMPLETED);
        activity.onVideoFinished();
        if (activity.adListener != null) activity.adListener.onAdVideoEnd();
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.mediaView.getVideoLength());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_COMPLETE",
                0, activity.config, extras, activity.rewardCallback);
        TaxVideoActivity.setProgress(activity, 100);
        if (activity.mediaView != null) {
            activity.mediaView.stopPlayback();
        }
    }

    @Override
    public void onError() {
        TaxVideoActivity.showError(activity, "405");
        // An error also counts as finishing the video for the activity.
        activity.onVideoFinished();
    }

    @Override
    public void onProgress(int current, int duration) {
        // Remaining whole seconds, truncated: with a 30000 ms video at 29500 ms this is 0, so the
        // end-of-video branch runs.
        int remaining = (activity.mediaView.getVideoLength() - current) / 1000;
        if (remaining <= 0) {
            // When nothing remains, the close button is first forced on in skip mode 1 if it isn't
            // shown yet, then the skip button is refreshed in either mode.
            if (activity.skipMode == 1 && !activity.closeShown) {
                TaxVideoActivity.updateSkipButton(activity, true);
            }
            TaxVideoActivity.updateSkipButton(activity);
        } else {
            activity.countdownView.setText(remaining + "s");
            // Skip mode 1 uses the ad's skip offset and expireTime; any other mode uses
            // defaultSkipTime and startTime.
            int threshold = activity.skipMode == 1
                    ? activity.skipOffsetSeconds : activity.defaultSkipTime;
            long expireMillis = activity.skipMode == 1
                    ? activity.config.timing.settings.expireTime : activity.config.timing.settings.startTime;
            // Skip and close controls only come into play when the video runs longer than the
            // threshold in whole seconds.
            if (activity.mediaView.getDuration() / 1000 > threshold) {
                if (activity.skipMode == 1
                        && (current / 1000) > threshold && !activity.closeShown) {
                    TaxVideoActivity.updateSkipButton(activity, true);
                }
                if (current / 1000 > threshold) {
                    TaxVideoActivity.updateSkipButton(activity);
                }
                // For example, threshold 5 and position 6000 ms gives 6 > 5, so skip and close
                // appear and replay hides, unless controlsLocked is set.
                if (current / 1000 > threshold && !activity.controlsLocked) {
                    activity.skipView.setVisibility(View.VISIBLE);
                    activity.closeView.setVisibility(View.VISIBLE);
                    activity.replayView.setVisibility(View.GONE);
                    activity.replayLabel.setVisibility(View.GONE);
                }
                // This runs after the block above, so once the position in milliseconds passes
                // expireMillis, replay wins over skip and close on every later update.
                if (current > expireMillis) {
                    activity.skipView.setVisibility(View.GONE);
                    activity.closeView.setVisibility(View.GONE);
                    activity.replayView.setVisibility(View.VISIBLE);
                    activity.replayLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onQuartile(int milestone) {
        int totalDuration = activity.mediaView.getVideoLength();
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", totalDuration);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Milestones other than 25, 50 and 75 send no event but still set the progress.
        if (milestone == 25) {
            EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_25",
                    0, activity.config, extras, null);
        } else if (milestone == 50) {
            EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_50",
                    0, activity.config, extras, null);
        } else if (milestone == 75) {
            EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_75",
                    0, activity.config, extras, null);
        }
        TaxVideoActivity.setProgress(activity, milestone);
    }

    @Override
    public void onMute() {
        Log.v("TaxVideoActivity", "onMute");
    }

    @Override
    public void onNoMute() {
        Log.v("TaxVideoActivity", "onNoMute");
    }
}
