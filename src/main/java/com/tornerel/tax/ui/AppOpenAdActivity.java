package com.tornerel.tax.ui;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.tornerel.tax.ads.AppOpenCloseClickListener;
import com.tornerel.tax.ads.AppOpenPlaybackListener;
import com.tornerel.tax.ads.AppOpenSessionRunnable;
import com.tornerel.tax.parse.config.VideoAdData;

/**
 * Full-screen app-open ad. A countdown of at most maxSeconds runs from the start of playback
 * (message 0 on the handler, once a second); at zero the close button appears, which asks through
 * an AdDialog before closing. Tapping the video opens the click-through.
 */
public class AppOpenAdActivity extends VideoAdActivity {
    /** Countdown cap in seconds when the ad config gives no duration. */
    public static final int DEFAULT_MAX_SECONDS = 5;

    public int remainingSeconds;
    public int maxSeconds;

    public static void start(String slotId) {
        launch(AppOpenAdActivity.class, slotId);
    }

    @Override
    protected void onAdData(VideoAdData data) {
        maxSeconds = data.durationSec > 0 ? data.durationSec : DEFAULT_MAX_SECONDS;
    }

    @Override
    protected void addControls() {
        addControl(countdownView, Gravity.TOP | Gravity.END, View.GONE);
        addControl(closeView, Gravity.TOP | Gravity.END, View.GONE);
        closeView.setOnClickListener(new AppOpenCloseClickListener(this, slotId));
        if (mediaView != null) {
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openClickThrough();
                }
            });
        }
    }

    @Override
    protected Runnable createSessionRunnable() {
        return new AppOpenSessionRunnable(this);
    }

    @Override
    protected TaxMediaView.PlaybackListener createPlaybackListener() {
        return new AppOpenPlaybackListener(this);
    }

    @Override
    protected void onHtmlShown() {
        remainingSeconds = maxSeconds;
        countdownView.setText(remainingSeconds + "s");
        handler.sendEmptyMessageDelayed(0, 1000);
        startCountdown();
    }

    /** Message 0: one second of the countdown has passed. */
    @Override
    protected boolean onHandlerMessage(Message msg) {
        if (msg.what != 0) {
            return false;
        }
        remainingSeconds--;
        if (remainingSeconds > 0) {
            countdownView.setText(remainingSeconds + "s");
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            countdownView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /** After the close dialog: close the ad if the user chose to, else play on. */
    public void onDialogDismissed(Activity activity) {
        if (playbackControl.closeRequested) {
            closeAd();
        } else {
            playbackControl.resume();
        }
    }
}
