/*
 * Runs the game-facing static calls of WittTA, WittIS and WittRemoteConfig inside Robolectric, in
 * the order a game makes them, after UnityPlayer.currentActivity is set to a created activity. A
 * JDK HttpServer on a system-chosen loopback port answers every request with {"code":0} and counts
 * them; WittTA is initialised with its /sync url. After each call, runLooper drains the main
 * looper so posted work runs, and printBanner searches the content view to report the banner's
 * visibility. The server is stopped in finally, after the wait for deliveries goes quiet.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import witt.games.WittIS.WittIS;
import witt.games.WittThinkingAnalytics.WittTA;
import witt.games.Wittfirebase.WittRemoteConfig;

/**
 * Plays the Unity player's part: an activity whose content view is a FrameLayout, then the static
 * calls the game's C# makes. Lines "I/Unity: UnitySendMessage ..." are what the game receives; the
 * analytics stand-in posts to a loopback server that prints each request body.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    /**
     * A blank line, then a header, so each phase's output stands apart.
     */
    private static void step(String text) {
        System.out.println();
        System.out.println("=== " + text);
    }

    /** Runs the main looper: what is due now, then what falls due within the given time. */
    private static void runLooper(long millis) {
        // idle() runs only the tasks already due; idleFor then advances the clock. So runLooper(0)
        // runs just what is pending, while runLooper(1100) also runs tasks delayed by up to 1.1 s.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search that returns the first IronSourceBannerLayout in child order, or null. A
     * null view fails both instanceof tests and also yields null.
     */
    private static IronSourceBannerLayout findBanner(View view) {
        if (view instanceof IronSourceBannerLayout) {
            return (IronSourceBannerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                IronSourceBannerLayout found = findBanner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printBanner(Activity activity) {
        IronSourceBannerLayout banner = findBanner(activity.findViewById(android.R.id.content));
        // A three-way label; "none" means no banner layout exists anywhere under the content view.
        String visibility = banner == null ? "none"
                : banner.getVisibility() == View.VISIBLE ? "VISIBLE" : banner.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
        System.out.println("banner visibility: " + visibility);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Revenue the mediation stand-in reports for each impression.
        System.setProperty("ironsource.revenue", "0.0125");

        AtomicInteger received = new AtomicInteger();
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Reads the whole body before answering. The counter is bumped only after the exchange is
        // closed, so the quiet-wait below counts completed requests.
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            System.out.println("[analytics server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            received.incrementAndGet();
        });
        server.start();
        // Every analytics request goes to /sync, which the "/" context catches.
        String serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";

        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Replaces the content with a bare FrameLayout, the tree printBanner searches.
            activity.setContentView(new FrameLayout(activity));
            // Set before any Witt call, since all of them run after this point.
            UnityPlayer.currentActivity = activity;

            step("WittTA: analytics first, so ad revenue events reach it");
            WittTA.SetLogDebug(true);
            WittTA.init("{\"APPID\":\"example-app-id\",\"SERVER_URL\":\"" + serverUrl + "\"}");
            runLooper(0);
            WittTA.SetSuperProperties("{\"channel\":\"example\",\"app_version\":\"1.0.0\"}");
            System.out.println("GetDistinctId: " + WittTA.GetDistinctId());

            step("WittIS.setDebug + init");
            WittIS.setDebug(true);
            WittIS.init("{\"AdsAppKey\":\"example-app-key\",\"RewardvideoID\":\"rv-1\",\"InterstitialID\":\"is-1\","
                    + "\"BannerID\":\"bn-1\",\"Amazon_AppKey\":\"aps-key\",\"Amazon_Banner_UID\":\"aps-banner-slot\","
                    + "\"Amazon_Interstitial_UID\":\"aps-is-slot\",\"Amazon_Rewarded_UID\":\"aps-rv-slot\","
                    + "\"App_Ver\":\"1.0.0\",\"AppStoreUrl\":\"market://details?id=example\",\"Bannerstyle\":1,\"FBLogStyle\":0}");
            runLooper(0);
            // Printed before loadBanner, to show whether init alone adds a banner layout.
            printBanner(activity);

            step("interstitial shown before it is ready");
            System.out.println("isInterstitialReady: " + WittIS.isInterstitialReady());
            WittIS.showInterstialAd("DefaultInterstitial");
            runLooper(0);

            step("banner: loadBanner, showBanner, hideBanner");
            WittIS.loadBanner();
            runLooper(0);
            WittIS.showBanner();
            runLooper(0);
            printBanner(activity);
            WittIS.hideBanner();
            runLooper(0);
            printBanner(activity);

            step("interstitial: preload, then show when ready");
            WittIS.preloadInterstialAd();
            // 1100 ms lets delayed load callbacks run before readiness is checked; the rewarded
            // step below uses the same pause.
            runLooper(1100);
            System.out.println("isInterstitialReady: " + WittIS.isInterstitialReady());
            WittIS.showInterstialAd("DefaultInterstitial");
            runLooper(0);

            step("rewarded: preload, then show when ready");
            WittIS.preloadRewardedAd();
            runLooper(1100);
            System.out.println("isRewardAdReady: " + WittIS.isRewardAdReady());
            WittIS.showRewardAd("DefaultRewardedVideo");
            runLooper(0);

            step("showDebugger");
            WittIS.showDebugger();
            runLooper(0);

            step("WittTA: events and user properties");
            WittTA.Track("level_start", "{\"level\":3,\"mode\":\"classic\"}");
            WittTA.Track("app_open");
            WittTA.UserSet("{\"nickname\":\"player1\",\"vip\":false}");
            WittTA.UserUnSet("vip");
            WittTA.UserSetOnce("{\"first_level\":1}");
            WittTA.UserAdd("{\"coins\":5}");
            System.out.println("GetDistinctId: " + WittTA.GetDistinctId());

            step("WittRemoteConfig, keys from res/xml/remote_config_defaults.xml");
            // Both requested keys have defaults in the resource file named in the header.
            WittRemoteConfig.initremoteConfig("{\"Keys\":[\"ad_interval_seconds\",\"show_banner\"]}");
            runLooper(0);

            step("waiting for the analytics deliveries");
            // The analytics stand-in sends from its own thread: wait until the server has been quiet.
            int last = -1;
            // last starts at -1, which no count equals, so the loop runs at least once. It stops
            // when a 300 ms sleep sees no new request, or after 50 passes, which is 15 s.
            for (int i = 0; i < 50 && received.get() != last; i++) {
                last = received.get();
                Thread.sleep(300);
            }
            System.out.println("analytics requests received: " + received.get());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
