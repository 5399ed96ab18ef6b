/*
 * Drives the video ad SDK end to end under Robolectric against a loopback ad server. Each test
 * loads VAST markup through VastAdLoader, starts the activity it asks for with a ShadowMediaPlayer
 * of a chosen duration, then advances the main looper clock and checks views and listener events.
 * Every listener writes into the one shared events list, so assertions compare the whole ordered
 * history of callbacks. setUp sets the server property before TorneRelAds.init runs, and the
 * server serves the single media file that every VAST document here can point at.
 */
package com.tornerel.tax.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adserver.LoopbackAdServer;
import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.ad.loader.VastAdLoader;
import com.tornerel.tax.ads.RewardAdapter;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.RewardVerifyCallback;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    /**
     * Bytes served as the ad's media file. The first test compares the downloaded disk copy with
     * them byte for byte; the player shadow never decodes them.
     */
    private static final byte[] MEDIA = "not really an mp4".getBytes();
    /**
     * Ordered log of every listener callback in the current test, shared by all Recorder instances
     * through the enclosing test instance.
     */
    private final List<String> events = new ArrayList<>();
    private LoopbackAdServer server;
    private Application app;

    /**
     * Turns each load and playback callback into a short string, with the error code added for
     * failures, so event order can be asserted as a plain list.
     */
    private class Recorder extends AdEventListener {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdLoadFailed(TorneRelAdError e) { events.add("failed " + e.getCode()); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdVideoStart() { events.add("start"); }
        @Override public void onAdVideoEnd() { events.add("end"); }
    }

    /**
     * Also records reward outcomes in the same log; the rewarded test passes it as the listener so
     * reward results line up after the playback events.
     */
    private class RewardRecorder extends Recorder implements RewardAdapter.RewardListener {
        @Override public void onAdReward() { events.add("reward"); }
        @Override public void onAdRewardFailed() { events.add("rewardFailed"); }
    }

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        server.start();
        server.addFile("/media/ad.mp4", MEDIA, "video/mp4");
        // Points the SDK at the loopback server, set before init runs below.
        System.setProperty(TorneRelAds.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // Clears the initialized flag so init runs again for this test rather than keeping the
        // previous test's state.
        ConfigManager.initialized.set(false);
        TorneRelAds.init(app, "test-key");
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the property so it does not reach later test classes in the same JVM.
        System.clearProperty(TorneRelAds.SERVER_PROPERTY);
    }

    /**
     * Builds a VAST 3.0 inline linear creative with a 10 second duration. A null skipOffset omits
     * the skipoffset attribute, and withMedia false leaves MediaFiles empty; for example,
     * vast("00:00:03", true) gives a skippable ad whose mp4 is /media/ad.mp4 on the server.
     */
    private String vast(String skipOffset, boolean withMedia) {
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear"
                + (skipOffset == null ? "" : " skipoffset=\"" + skipOffset + "\"")
                + "><Duration>00:00:10</Duration><MediaFiles>"
                + (withMedia ? "<MediaFile type=\"video/mp4\">" + server.url() + "/media/ad.mp4</MediaFile>" : "")
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Loads the markup as the SDK's public classes do, waiting for the loader's answer. */
    private VastAdLoader load(String markup, AdEventListener listener, ConfigResponse config) throws Exception {
        config.adUnit = new ConfigResponse.AdUnit();
        config.adUnit.markup = markup;
        VastAdLoader loader = new VastAdLoader("slot-1", config);
        loader.listener = listener;
        // Remembers the event count so the wait below ends on the first new callback, whether it
        // is loaded or failed.
        int before = events.size();
        loader.load();
        // Polls at most 500 times at 10 ms, about five seconds in all, idling the main looper each
        // round so callbacks posted from the loader's work are delivered. On timeout it returns
        // without failing, and the caller's event assertion reports the problem.
        for (int i = 0; i < 500 && events.size() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return loader;
    }

    private static ConfigResponse config() {
        // An empty JSON object gives the default config, which tests then adjust field by field.
        return ConfigResponse.fromJson(new JSONObject());
    }

    private <T extends VideoAdActivity> T show(VastAdLoader loader, Class<T> cls, ShadowMediaPlayer.MediaInfo media) {
        // Every media player created from now on reports the given duration and preparation delay,
        // whatever its data source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> media);
        loader.showAd();
        // showAd only starts an activity, and Robolectric records the intent instead of launching
        // it. The test checks the intent's target class and builds the activity from that same
        // intent, running its lifecycle through resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void play(long millis) {
        // Advances the main looper clock by millis, running the playback and countdown tasks that
        // fall due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Expects VISIBLE for true and GONE for false, so an INVISIBLE view fails either way.
     */
    private static void assertShown(boolean shown, View... views) {
        for (View view : views) {
            assertEquals(shown ? View.VISIBLE : View.GONE, view.getVisibility());
        }
    }

    @Test
    public void videoAdLoadsPlaysAndCloses() throws Exception {
        VastAdLoader loader = load(vast(null, true), new Recorder(), config());
        assertEquals(Arrays.asList("loaded"), events);
        // The loaded ad's media was downloaded to disk, and its bytes must match what the server
        // served.
        assertArrayEquals(MEDIA, Files.readAllBytes(Paths.get(loader.vastConfig.getDiskMediaFileUrl())));

        // 10 s of media with a 100 ms preparation delay.
        TaxVideoActivity act = show(loader, TaxVideoActivity.class, new ShadowMediaPlayer.MediaInfo(10000, 100));
        play(300);
        assertEquals(Arrays.asList("loaded", "start"), events);
        assertShown(false, act.loadingView, act.skipView, act.closeView);
        assertShown(true, act.countdownView);
        // At 5.6 s in total the bar reads 50, the countdown reads 4s and skip is still hidden. At
        // 6.6 s, skip and close appear.
        play(5300);
        assertEquals(50, act.progressBar.getProgress());
        assertEquals("4s", act.countdownView.getText().toString());
        assertShown(false, act.skipView);
        play(1000);
        assertShown(true, act.skipView, act.closeView);
        // At 10.6 s playback has passed the 10 s duration, so end has fired, progress is full and
        // only close is left.
        play(4000);
        assertEquals(Arrays.asList("loaded", "start", "end"), events);
        assertEquals(100, act.progressBar.getProgress());
        assertShown(false, act.skipView, act.countdownView);
        assertShown(true, act.closeView);

        act.closeView.performClick();
        assertEquals(Arrays.asList("loaded", "start", "end", "closed"), events);
        assertTrue(act.isFinishing());
    }

    @Test
    public void skipModeOneShowsCloseAfterSkipOffsetThenReplay() throws Exception {
        ConfigResponse config = config();
        config.timing.settings.mode = 1;
        config.timing.settings.expireTime = 12000;
        // A 3 s skip offset on a 20 s video, with mode 1 and an expire time of 12000.
        VastAdLoader loader = load(vast("00:00:03", true), new Recorder(), config);
        loader.adData.enabled = true; // with measurement
        TaxVideoActivity act = show(loader, TaxVideoActivity.class, new ShadowMediaPlayer.MediaInfo(20000, 0));
        play(3000);
        // Exactly one measurement log line, marked skippable with the 3 s offset, shows that the
        // VAST skipoffset reached the measurement session once.
        assertEquals(1, omidLoaded("skippable skipOffset=3.0 "));
        // At exactly 3 s nothing is shown yet. By 4.5 s skip and close are shown, and by 13.5 s
        // they give way to replay.
        assertShown(false, act.skipView, act.closeView, act.replayView);
        play(1500);
        assertTrue(act.closeShown);
        assertShown(true, act.skipView, act.closeView);
        play(9000);
        assertShown(false, act.skipView, act.closeView);
        assertShown(true, act.replayView, act.replayLabel);
    }

    @Test
    public void rewardedVideoCannotBeSkippedAndServerVerifiesReward() throws Exception {
        VastAdLoader loader = load(vast(null, true), new RewardRecorder(), config());
        TaxVideoActivity act = show(loader, TaxVideoActivity.class, new ShadowMediaPlayer.MediaInfo(10000, 0));
        // At 8 s of this 10 s rewarded video, neither skip nor close may be shown; close appears
        // only after the end at 11 s.
        play(8000);
        assertShown(false, act.skipView, act.closeView);
        play(3000);
        assertEquals(Arrays.asList("loaded", "start", "end"), events);
        assertShown(true, act.closeView);

        // What RequestSender hands back for the PLAY_COMPLETE report sent with the activity's callback.
        new RewardVerifyCallback("r", act.rewardCallback, app, "u", new JSONObject())
                .onResult(200, "OK", "{\"is_valid\":true}");
        // Each callback reports once to the activity's reward callback. Only a 200 answer whose
        // body has is_valid true gives a reward; is_valid false, a 500 and an unparsable body each
        // report a failure, in the order asserted below.
        new RewardVerifyCallback("r", act.rewardCallback, app, "u", new JSONObject())
                .onResult(200, "OK", "{\"is_valid\":false}");
        new RewardVerifyCallback("r", act.rewardCallback, app, "u", new JSONObject())
                .onResult(500, "Server Error", "{}");
        new RewardVerifyCallback("r", act.rewardCallback, app, "u", new JSONObject())
                .onResult(200, "OK", "not json");
        assertEquals(Arrays.asList("loaded", "start", "end", "reward", "rewardFailed", "rewardFailed", "rewardFailed"),
                events);
    }

    @Test
    public void playbackErrorShows405AndEndsTheVideo() throws Exception {
        VastAdLoader loader = load(vast(null, true), new Recorder(), config());
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The player raises error what 1, extra 0 at 7 s; at 6.5 s skip is already shown.
        media.scheduleErrorAtOffset(7000, 1, 0);
        TaxVideoActivity act = show(loader, TaxVideoActivity.class, media);
        play(6500);
        assertShown(true, act.skipView);
        play(1000);
        assertTrue(act.errorView.getText().toString().contains("405"));
        assertShown(true, act.errorView, act.closeView);
        assertShown(false, act.countdownView, act.skipView);
        // The error stops playback without an end or closed callback, so the expected events stop
        // at start.
        assertEquals(Arrays.asList("loaded", "start"), events);
    }

    @Test
    public void vastWithoutOrWithUnreachableMediaFailsWithDownloadError() throws Exception {
        // A document with no MediaFile fails, and so does one whose media the server refuses. Both
        // give the download error and leave vastConfig null.
        VastAdLoader loader = load(vast(null, false), new Recorder(), config());
        assertNull(loader.vastConfig);
        // From here on, the server refuses requests under /media/.
        server.refuse("/media/");
        loader = load(vast(null, true), new Recorder(), config());
        assertNull(loader.vastConfig);
        String failed = "failed " + TorneRelAdError.CODE_DOWNLOAD;
        assertEquals(Arrays.asList(failed, failed), events);
    }

    @Test
    public void appOpenAdCountsDownThenClosesThroughDialog() throws Exception {
        ConfigResponse config = config();
        // A 3 s countdown for the app open ad, shorter than the 20 s media.
        config.timing.settings.durationMs = 3000;
        VastAdLoader loader = load(vast("00:00:02", true), new Recorder(), config);
        loader.adType = "";
        loader.adData.enabled = true;
        AppOpenAdActivity act = show(loader, AppOpenAdActivity.class, new ShadowMediaPlayer.MediaInfo(20000, 0));
        play(100);
        assertEquals(1, omidLoaded("skippable skipOffset=2.0 "));
        // At 0.1 s the countdown reads 3s and at 1.1 s it reads 2s. At 3.1 s it is gone and close
        // is shown.
        assertEquals("3s", act.countdownView.getText().toString());
        play(1000);
        assertEquals("2s", act.countdownView.getText().toString());
        assertShown(false, act.closeView);
        play(2000);
        assertShown(false, act.countdownView);
        assertShown(true, act.closeView);

        // Close asks for confirmation in a dialog. Continue dismisses it and keeps the activity;
        // Close finishes it and fires closed. No end event comes, because the media never
        // finished.
        act.closeView.performClick();
        click(ShadowDialog.getLatestDialog(), "Continue");
        assertFalse(act.isFinishing());
        act.closeView.performClick();
        click(ShadowDialog.getLatestDialog(), "Close");
        assertEquals(Arrays.asList("loaded", "start", "closed"), events);
        assertTrue(act.isFinishing());
    }

    private static long omidLoaded(String properties) {
        // Counts OMID log lines that start with "loaded " plus the given properties. The
        // properties include their trailing space, so "skipOffset=3.0 " cannot match a longer
        // number.
        return ShadowLog.getLogsForTag("OMID").stream().filter(l -> l.msg.startsWith("loaded " + properties)).count();
    }

    private static void click(Dialog dialog, String text) {
        // The dialog must be showing before the click and dismissed once the looper has run the
        // work the click posted.
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals text exactly;
     * returns null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
