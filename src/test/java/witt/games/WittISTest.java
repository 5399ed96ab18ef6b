/*
 * Tests the Unity bridge for ironSource ad mediation under Robolectric. Calls go in through WittIS
 * static methods, and results come out as log lines, which the helpers parse back into the JSON
 * messages sent to Unity and the events sent to analytics. setUp resets static singletons and
 * flags in WittIS, WittAdCommon and IronSource by reflection before each test, because all tests
 * share one JVM. The other witt.games tests reuse these static helpers.
 */
package witt.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import witt.games.WittAdCommon.WittAdCommon;
import witt.games.WittCommon.AdStates;
import witt.games.WittIS.WittIS;

@RunWith(RobolectricTestRunner.class)
public class WittISTest {
    /**
     * Init payload with the app key, the three ad unit ids, the Amazon ids and the display
     * options; every test that calls init uses it.
     */
    static final String CONFIG = "{\"AdsAppKey\":\"k\",\"RewardvideoID\":\"rv\",\"InterstitialID\":\"is\",\"BannerID\":\"bn\","
            + "\"Amazon_AppKey\":\"ak\",\"Amazon_Banner_UID\":\"ab\",\"Amazon_Interstitial_UID\":\"ai\",\"Amazon_Rewarded_UID\":\"ar\","
            + "\"App_Ver\":\"1\",\"AppStoreUrl\":\"u\",\"Bannerstyle\":1,\"FBLogStyle\":0}";
    Activity activity;

    /** The Unity player's part: its activity, content view a FrameLayout. */
    static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the activity a FrameLayout content view before it is published as Unity's current
        // activity.
        activity.setContentView(new FrameLayout(activity));
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /**
     * Reads a static field by reflection, first writing value when set is true; otherwise value is
     * ignored. The field's current value is returned either way, so field(X, "instance", null,
     * true) clears the field and returns null.
     */
    static Object field(Class<?> c, String name, Object value, boolean set) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        if (set) {
            f.set(null, value);
        }
        return f.get(null);
    }

    /** Runs what is due now, then what falls due within millis. */
    static void run(long millis) {
        // idle runs only what is due at the current clock, and idleFor then advances it. So run(0)
        // flushes posted work, and run(1000) also fires one-second delays.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Calls as Unity does, from its own thread, which has no Looper. */
    static void fromUnity(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        // join makes the call, and anything it ran inline, finish before the test goes on. An
        // exception thrown on that thread does not fail the test.
        thread.start();
        thread.join();
    }

    /** JSON messages Unity received on WittLibs.method. */
    static List<JSONObject> unity(String method) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // A matching line is this prefix followed by the JSON body. The text after the prefix must
        // parse, or the helper throws.
        String prefix = "UnitySendMessage WittLibs." + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                out.add(new JSONObject(item.msg.substring(prefix.length())));
            }
        }
        return out;
    }

    /**
     * Returns each message under tag that starts with start, with start cut off, in logging order.
     */
    static List<String> logs(String tag, String start) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                out.add(item.msg.substring(start.length()));
            }
        }
        return out;
    }

    /**
     * The adState of every AdsDelegate message, in the order sent.
     */
    static List<Integer> states() throws Exception {
        List<Integer> out = new ArrayList<>();
        for (JSONObject o : unity("AdsDelegate")) {
            out.add(o.getInt("adState"));
        }
        return out;
    }

    static int count(int state) throws Exception {
        return Collections.frequency(states(), state);
    }

    @Before
    public void setUp() throws Exception {
        // Clears the bridge singletons and flags left by earlier tests in the same JVM.
        field(WittIS.class, "instance", null, true);
        field(WittIS.class, "InitOK", false, true);
        field(WittAdCommon.class, "instance", null, true);
        field(IronSource.class, "interstitialReady", false, true);
        field(IronSource.class, "rewardedVideoAvailable", false, true);
        ((List<?>) field(IronSource.class, "impressionListeners", null, false)).clear();
        // Every reported impression is worth 0.25, and the revenue totals below are sums of this
        // value.
        System.setProperty("ironsource.revenue", "0.25");
        activity = host();
    }

    @After
    public void tearDown() {
        System.clearProperty("ironsource.revenue");
    }

    /**
     * Depth-first search for the first IronSourceBannerLayout; a view that is not a group ends the
     * loop at once.
     */
    private IronSourceBannerLayout banner(View view) {
        if (view instanceof IronSourceBannerLayout) {
            return (IronSourceBannerLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            IronSourceBannerLayout found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private IronSourceBannerLayout banner() {
        return banner(activity.findViewById(android.R.id.content));
    }

    @Test
    public void initSendsInitOk() throws Exception {
        WittIS.init(CONFIG);
        run(0);
        assertTrue(WittIS.InitOK);
        assertEquals(AdStates.InitOk, (int) states().get(0));
    }

    @Test
    public void interstitialLoadsAndCloses() throws Exception {
        WittIS.init(CONFIG);
        run(0);
        fromUnity(WittIS::preloadInterstialAd);
        run(1000);
        assertEquals(2, count(AdStates.LoadSuccess)); // init's preload and this one
        assertTrue(WittIS.isInterstitialReady());
        WittIS.showInterstialAd("DefaultInterstitial");
        run(0);
        // After the show, the last message is Closed and no PlayError was sent.
        assertEquals(AdStates.Closed, (int) states().get(states().size() - 1));
        assertEquals(0, count(AdStates.PlayError));
    }

    @Test
    public void rewardedLoadsCompletesAndCloses() throws Exception {
        WittIS.init(CONFIG);
        run(0);
        // Made off the main thread as Unity does; its success is the second Reward_LoadSuccess.
        fromUnity(WittIS::preloadRewardedAd);
        run(1000);
        assertEquals(2, count(AdStates.Reward_LoadSuccess));
        assertTrue(WittIS.isRewardAdReady());
        WittIS.showRewardAd("DefaultRewardedVideo");
        run(0);
        List<Integer> s = states();
        // A shown rewarded ad ends with Completed then Closed, in that order, as the last two
        // messages.
        assertEquals(List.of(AdStates.Reward_Completed, AdStates.Reward_Closed), s.subList(s.size() - 2, s.size()));
    }

    @Test
    public void bannerLoadsHiddenThenShowsAndHides() throws Exception {
        WittIS.init(CONFIG);
        run(0);
        // Init loads one banner, kept GONE until showBanner, in a parent laid out at the bottom.
        assertEquals(1, count(AdStates.Banner_LoadSuccess));
        IronSourceBannerLayout banner = banner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity);
        WittIS.showBanner();
        run(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        WittIS.hideBanner();
        run(0);
        assertEquals(View.GONE, banner.getVisibility());
        // Loading again reports a second success; this test does not check visibility after it.
        WittIS.loadBanner();
        run(0);
        assertEquals(2, count(AdStates.Banner_LoadSuccess));
    }

    @Test
    public void revenueGoesToUnityAndAnalytics() throws Exception {
        WittIS.init(CONFIG);
        run(1000); // the banner's impression, then the interstitial is ready
        WittIS.showInterstialAd("DefaultInterstitial");
        run(0);
        List<JSONObject> sent = unity("AdsDelegate");
        JSONObject last = null;
        for (JSONObject o : sent) {
            // Keeps the last Ad_Revenue message, which comes from the interstitial shown above
            // rather than the earlier banner impression.
            last = o.getInt("adState") == AdStates.Ad_Revenue ? o : last;
        }
        assertEquals(0.25, last.getDouble("Revenue"), 0);
        assertEquals(1, last.getInt("AdType"));
        assertEquals("DefaultInterstitial", last.getString("placement"));
        List<String> tracked = logs("TDAnalytics", "track AdRevenueEvent ");
        JSONObject event = new JSONObject(tracked.get(tracked.size() - 1));
        assertEquals(0.25, event.getDouble("Revenue"), 0);
        // The total is 0.5: 0.25 for the banner impression during init plus 0.25 for this
        // interstitial.
        assertEquals(0.5, event.getDouble("Total_Revenue"), 0);
        assertEquals("interstitial", event.getString("ad_format"));
    }

    @Test
    public void debugTurnsOnTestModeAndDebugger() {
        // Debug is set before init, so init's logs are expected to carry the test suite metadata
        // and testMode=true.
        WittIS.setDebug(true);
        WittIS.init(CONFIG);
        run(0);
        // Each expected log line appears exactly once.
        assertEquals(1, logs("IronSource", "setMetaData is_test_suite=enable").size());
        assertEquals(1, logs("IronSourceAdQuality", "initialize k testMode=true").size());
        WittIS.showDebugger();
        assertEquals(1, logs("IronSource", "setAdaptersDebug true").size());
        assertEquals(1, logs("IntegrationHelper", "validateIntegration").size());
        assertEquals(1, logs("IronSource", "launchTestSuite").size());
    }

    @Test
    public void showBeforeReadyFailsAndBannerFlagWaitsForLoad() throws Exception {
        // Before init nothing is ready, so each show fails at once with its own error state and
        // nothing else is sent.
        WittIS.showInterstialAd("DefaultInterstitial");
        WittIS.showRewardAd("DefaultRewardedVideo");
        assertEquals(List.of(AdStates.PlayError, AdStates.Reward_PlayError), states());
        WittIS.showBanner(); // no banner yet
        WittIS.init(CONFIG);
        run(0);
        // The earlier showBanner is kept, so the banner that init loads is visible at once.
        assertEquals(View.VISIBLE, banner().getVisibility());
        WittIS.hideBanner();
        // hideBanner before loadBanner keeps the reloaded banner hidden.
        WittIS.loadBanner();
        run(0);
        assertEquals(2, count(AdStates.Banner_LoadSuccess));
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void adCommonKeepsTotalAndCountsPerType() throws Exception {
        WittIS.init(CONFIG);
        run(1000);
        WittIS.showInterstialAd("DefaultInterstitial");
        WittIS.showRewardAd("DefaultRewardedVideo");
        run(1000);
        WittIS.showInterstialAd("DefaultInterstitial");
        run(0);
        List<String> totals = new ArrayList<>();
        for (String e : logs("TDAnalytics", "track AdRevenueEvent ")) {
            totals.add(new JSONObject(e).getString("Total_Revenue"));
        }
        assertEquals(List.of("0.25", "0.5", "0.75", "1"), totals); // banner, interstitial, rewarded, interstitial
        // Per-type counters: the two interstitials are logged as 1 then 2, and the one rewarded ad
        // as 1.
        assertEquals(List.of("1", "2"), logs("WittAdCommon", "completed interstitial ads: "));
        assertEquals(List.of("1"), logs("WittAdCommon", "completed reward ads: "));
    }

    @Test
    public void everyEndReloadsTheAd() throws Exception {
        WittIS.init(CONFIG);
        run(1000);
        // Clears earlier logs so the state counts below start at zero and reflect only the calls
        // made here.
        ShadowLog.clear();
        // The listeners registered with IronSource during init, called directly to bring about
        // each kind of ending.
        LevelPlayInterstitialListener is = (LevelPlayInterstitialListener) field(IronSource.class, "interstitialListener", null, false);
        LevelPlayRewardedVideoListener rv = (LevelPlayRewardedVideoListener) field(IronSource.class, "rewardedVideoListener", null, false);
        IronSourceError error = new IronSourceError(509, "no fill");
        is.onAdLoadFailed(error);
        is.onAdShowFailed(error, new AdInfo());
        is.onAdClosed(new AdInfo());
        rv.onAdUnavailable();
        rv.onAdShowFailed(error, new AdInfo());
        rv.onAdClosed(new AdInfo());
        // Each of the six callbacks sends its state at once, in call order.
        assertEquals(List.of(AdStates.LoadFailed, AdStates.PlayError, AdStates.Closed,
                AdStates.Reward_LoadFailed, AdStates.Reward_PlayError, AdStates.Reward_Closed), states());
        run(999);
        assertEquals(6, states().size()); // reloads wait a second
        run(1);
        // After the full second there are three of each success, one reload for each of the three
        // endings per ad type.
        assertEquals(3, count(AdStates.LoadSuccess));
        assertEquals(3, count(AdStates.Reward_LoadSuccess));
    }
}
