/*
 * Holds one MediaPlayer at a time. setVideoPath releases the previous player, resets the per-video
 * state and prepares a new player asynchronously; replay repeats this with the saved path. Every
 * player callback first checks that its player is still the current one, so late events from a
 * released player are dropped. The surface callbacks attach or detach the display whenever the
 * surface changes, whether or not a player exists yet. pause and resume work with preparation
 * through the paused flag, so a video paused before it is prepared starts only when resumed.
 */
package com.tornerel.tax.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;

/**
 * Plays one video file with a MediaPlayer on a SurfaceView. A main-thread tick reads the player's
 * position to report progress and the 25/50/75 % quartiles; start, end and errors come from the
 * player. The same moments go to the OMID media events when they are set.
 */
public class TaxMediaView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Interval between progress reports, in milliseconds; a quartile can be detected up to this
     * much late.
     */
    private static final long TICK_MILLIS = 250;

    public AdSession adSession;
    /**
     * OMID media events are assigned from outside; every use is null-checked, so playback works
     * without them.
     */
    public MediaEvents mediaEvents;

    private final SurfaceView surfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackListener playbackListener;
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private String videoPath;
    private int duration;
    /**
     * Number of quartiles already reported, 0 to 3; it is reset for each video so that each
     * quartile is reported once.
     */
    private int quartile;
    /**
     * Set by pause and cleared by resume or by a new path; an onPrepared that finds it set records
     * the duration but does not start playback.
     */
    private boolean paused;
    /**
     * Whether onStarted has run for this video, so resume knows whether to send the start events
     * or only restart the tick.
     */
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            int position = player.getCurrentPosition();
            if (playbackListener != null) {
                playbackListener.onProgress(position, duration);
            }
            // position * 4 / duration gives the quarter reached, capped at 3; for example 5200 ms
            // of 10000 ms gives 2, which reports 25 and 50 if they are still pending. A duration
            // of 0 gives 0 and avoids dividing by zero.
            reachQuartile(duration > 0 ? Math.min(3, position * 4 / duration) : 0);
            // The tick reschedules itself until pause, completion, failure or stopPlayback removes
            // it, or until it finds no player.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public TaxMediaView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /** Opens the file or URL and starts playing as soon as it is prepared. */
    public void setVideoPath(String path) {
        // Releasing the old player first stops its tick and makes its pending callbacks fail the
        // mp != player check.
        stopPlayback();
        videoPath = path;
        quartile = 0;
        paused = false;
        started = false;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                duration = mp.getDuration();
                // A pause that arrived during preparation wins; the duration is still recorded, so
                // a later resume can start the player.
                if (paused) {
                    return;
                }
                mp.start();
                onStarted();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                // Completion stops the tick and then reports any of 25, 50 and 75 that the tick
                // missed, before the end events.
                handler.removeCallbacks(tick);
                reachQuartile(3);
                if (mediaEvents != null) {
                    mediaEvents.complete();
                }
                if (playbackListener != null) {
                    playbackListener.onEnd();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    fail();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // If the surface already exists, it is attached now; otherwise surfaceCreated attaches it
        // later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or data source is reported the same way as a playback error; the failed
            // player stays current until the next stopPlayback releases it.
            fail();
        }
    }

    private void onStarted() {
        started = true;
        if (mediaEvents != null) {
            // OMID takes the duration in seconds and the player volume; for example 15000 ms
            // becomes 15.0, and the volume is passed as 1.
            mediaEvents.start(duration / 1000f, 1f);
        }
        if (playbackListener != null) {
            playbackListener.onStart();
        }
        // Starts the progress tick; onStarted runs from onPrepared, or from a resume after a pause
        // during preparation.
        handler.post(tick);
    }

    private void fail() {
        handler.removeCallbacks(tick);
        if (playbackListener != null) {
            playbackListener.onError();
        }
    }

    /** Reports each quartile from the last one reported up to {@code reached} (1..3). */
    private void reachQuartile(int reached) {
        // The loop makes a jump across several quartiles, for example from 0 to 3, still report
        // 25, 50 and 75 in order.
        while (quartile < reached) {
            quartile++;
            if (mediaEvents != null) {
                if (quartile == 1) {
                    mediaEvents.firstQuartile();
                } else if (quartile == 2) {
                    mediaEvents.midpoint();
                } else {
                    mediaEvents.thirdQuartile();
                }
            }
            if (playbackListener != null) {
                playbackListener.onQuartile(quartile * 25);
            }
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
        // MediaPlayer allows pause only in some states; the isPlaying check skips the call before
        // playback starts or after it ends.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        // Starts the player only once a duration is recorded; when the duration is 0, paused is
        // already cleared, so a later onPrepared starts playback itself.
        if (player != null && duration > 0) {
            player.start();
            if (started) {
                handler.post(tick);
            } else {
                onStarted();
            }
        }
    }

    /** Plays the last file again from the start. */
    public void replay() {
        if (videoPath != null) {
            setVideoPath(videoPath);
        }
    }

    public void stopPlayback() {
        handler.removeCallbacks(tick);
        if (player != null) {
            MediaPlayer mediaPlayer = player;
            // player is cleared before release, so callbacks from the released player fail their
            // mp != player check.
            player = null;
            mediaPlayer.release();
        }
    }

    /** Length of the video in ms, known once it is prepared (0 before). */
    public int getDuration() {
        return duration;
    }

    /**
     * Same value as getDuration, in milliseconds.
     */
    public int getVideoLength() {
        return getDuration();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching keeps the player from drawing to a destroyed surface; surfaceCreated attaches
        // the new holder.
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * onProgress receives the position and the duration in milliseconds, and onQuartile receives
     * the percentage 25, 50 or 75.
     */
    public interface PlaybackListener {
        void onStart();

        void onEnd();

        void onError();

        void onProgress(int current, int duration);

        void onQuartile(int milestone);

        void onMute();

        void onNoMute();
    }
}
