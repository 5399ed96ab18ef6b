/*
 * Turns the media view's playback callbacks into updates of the app-open activity: it seeds and
 * starts the countdown, hides the loading view, moves the progress value and posts tracking events
 * through EventReporter to the ad's video event URL. Every callback reads and writes public fields
 * of the same activity, so it needs an activity whose mediaView, adInfo and views are already set
 * up. JSON failures are rethrown unchecked rather than skipped.
 */
package com.tornerel.tax.ads;

import android.util.Log;
import android.view.View;

import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.PlaybackControl;
import com.tornerel.tax.ui.TaxMediaView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenPlaybackListener implements TaxMediaView.PlaybackListener {
    public final AppOpenAdActivity activity;

    public AppOpenPlaybackListener(AppOpenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The countdown starts at the whole seconds of the video, capped at maxSeconds; for
        // example 12500 ms gives 12, and with maxSeconds 5 the countdown shows 5s.
        int total = activity.mediaView.getVideoLength();
        int seconds = total / 1000;
        activity.remainingSeconds = seconds > activity.maxSeconds ? activity.maxSeconds : seconds;
        activity.countdownView.setText(activity.remainingSeconds + "s");
        activity.handler.sendEmptyMessageDelayed(0, 1000);
        if (activity.adListener != null) activity.adListener.onAdVideoStart();
        activity.loadingView.setVisibility(View.GONE);
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.mediaView.getVideoLength());
            if (activity.config != null && activity.config.timing != null
                    && activity.config.timing.settings != null
                    && activity.config.timing.settings.testMode) {
                // Only in test mode is the time since the activity's startTimeMillis attached as
                // spendTime.
                extras.put("spendTime", System.currentTimeMillis() - activity.startTimeMillis);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_START",
                0, activity.config, extras, null);
        AppOpenAdActivity.setProgress(activity, 0);
        activity.startCountdown();
    }

    @Override
    public void onEnd() {
        Log.v("AppOpenAdActivity", "onPlayEnd");
        // Marks playback completed before notifying the listener and reporting PLAY_COMPLETE,
        // which carries no reward callback here.
        activity.playbackControl.onCompleted(PlaybackControl.STATE_COMPLETED);
        if (activity.adListener != null) activity.adListener.onAdVideoEnd();
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.mediaView.getVideoLength());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        EventReporter.reportEventWithExtras(activity, activity.adInfo.videoEventUrl, "PLAY_COMPLETE",
                0, activity.config, extras, null);
        AppOpenAdActivity.setProgress(activity, 100);
        if (activity.mediaView != null) {
            activity.mediaView.stopPlayback();
        }
    }

    @Override
    public void onError() {
        // A playback error only shows the error view with code 405; no tracking event is sent from
        // here.
        AppOpenAdActivity.showError(activity, "405");
    }

    /**
     * Left empty: progress here comes only from onStart, onQuartile and onEnd.
     */
    @Override
    public void onProgress(int cur, int duration) {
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
        // Only 25, 50 and 75 post an event; any other milestone still updates the progress below.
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
        AppOpenAdActivity.setProgress(activity, milestone);
    }

    @Override
    public void onMute() {
        Log.v("AppOpenAdActivity", "onMute");
    }

    @Override
    public void onNoMute() {
        Log.v("AppOpenAdActivity", "onNoMute");
    }
}
