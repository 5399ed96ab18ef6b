package com.tornerel.tax.ui;

/**
 * Playback state shared by a video ad activity and its close dialog: whether the video completed,
 * whether the user chose to close, and pause/resume of the player while the dialog is up.
 */
public class PlaybackControl {
    public static final int STATE_COMPLETED = 1;

    public final TaxMediaView mediaView;
    public int state;
    public boolean closeRequested;

    public PlaybackControl(TaxMediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void onCompleted(int state) {
        this.state = state;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    public void pause() {
        if (!isCompleted() && mediaView != null) {
            mediaView.pause();
        }
    }

    public void resume() {
        if (!isCompleted() && mediaView != null) {
            mediaView.resume();
        }
    }
}
