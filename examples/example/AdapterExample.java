/*
 * Drives the adapter's init, banner, interstitial and rewarded-video classes the way the mediation
 * layer would, inside Robolectric, against a LoopbackAdServer whose url reaches the SDK through a
 * system property. Each phase starts an asynchronous call, then waitFor pumps the main looper
 * until a listener flag flips or a timeout passes, so callbacks posted to the main thread get to
 * run. The interstitial and rewarded listeners keep their completion flags in static fields, which
 * the waits read by class name. The server's request log is printed last, then the server is
 * stopped.
 */
package example;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.adapters.custom.tornerel.TorneRelCustomAdapter;
import com.ironsource.adapters.custom.tornerel.TorneRelCustomBanner;
import com.ironsource.adapters.custom.tornerel.TorneRelCustomInterstitial;
import com.ironsource.adapters.custom.tornerel.TorneRelCustomRewardedVideo;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.TorneRelAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.LoopbackAdServer;

/**
 * Plays ironSource mediation's part for the TorneRel custom adapter against a loopback ad server:
 * init, consent, versions, then a load and a show of each ad format, printing what the mediation
 * listeners hear and what reached the server.
 * Run: mvn -q test -Dtest=AdapterExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

  /**
   * Phases run strictly one after another. A wait that times out does not fail the test; it just
   * moves on, so a phase that never answers shows up only as missing output lines.
   */
  @Test
  public void run() throws Exception {
    // Sends Robolectric's captured android.util.Log output to stdout, so SDK log lines interleave
    // with the printed listener events.
    ShadowLog.stream = System.out;
    LoopbackAdServer server = new LoopbackAdServer();
    server.start();
    // Set before any SDK call below, so the loopback url is in place from init onward.
    System.setProperty(TorneRelAds.SERVER_PROPERTY, server.url());
    System.out.println("== ad server at " + server.url());

    // setup() drives the activity through create, start and resume, giving the adapter calls a
    // live Activity as their context.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // One empty NetworkSettings is shared by all three format constructors.
    NetworkSettings settings = new NetworkSettings();

    System.out.println("== init");
    TorneRelCustomAdapter adapter = new TorneRelCustomAdapter();
    adapter.init(adData("appKey", "demo-app-key"), activity, new NetworkInitializationListener() {
      @Override
      public void onInitSuccess() {
        System.out.println("[mediation] init: onInitSuccess (SDK initialized: " + TorneRelAds.isInitialized() + ")");
      }
    });
    // Init counts as done once the server has logged any request whose path starts with /config;
    // onInitSuccess is printed but not waited on.
    waitFor(() -> hasRequest(server, "/config"), 5000);
    adapter.setConsent(true);
    // Printed between quotes so an empty version string is still visible.
    System.out.println("[mediation] network SDK version: '" + adapter.getNetworkSDKVersion() + "'");
    System.out.println("[mediation] adapter version: " + adapter.getAdapterVersion());

    System.out.println("== banner");
    TorneRelCustomBanner banner = new TorneRelCustomBanner(settings);
    // A one-element array lets the anonymous listener set a flag that the lambda in waitFor can
    // read. Both success and failure set it, so the wait ends on either outcome.
    boolean[] bannerDone = new boolean[1];
    banner.loadAd(adData("placementId", "banner-320x50"), activity, ISBannerSize.BANNER, new BannerAdListener() {
      @Override
      public void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams) {
        bannerDone[0] = true;
        System.out.println("[mediation] banner: onAdLoadSuccess " + adView);
      }

      @Override
      public void onAdOpened() {
        System.out.println("[mediation] banner: onAdOpened");
      }

      @Override
      public void onAdClicked() {
        System.out.println("[mediation] banner: onAdClicked");
      }

      @Override
      public void onAdLoadFailed(AdapterErrorType type, int errorCode, String errorMessage) {
        bannerDone[0] = true;
        System.out.println("[mediation] banner: onAdLoadFailed " + type + " " + errorCode + " '" + errorMessage + "'");
      }
    });
    waitFor(() -> bannerDone[0], 5000);

    System.out.println("== interstitial");
    TorneRelCustomInterstitial interstitial = new TorneRelCustomInterstitial(settings);
    AdData interstitialData = adData("placementId", "interstitial-1");
    InterstitialAdListener interstitialListener = new InterstitialListener();
    System.out.println("showAd before any load (the adapter does nothing):");
    // Called before loadAd to show what the adapter does with nothing loaded. The same listener
    // instance serves this call, the load and the later show.
    interstitial.showAd(interstitialData, interstitialListener);
    interstitial.loadAd(interstitialData, activity, interstitialListener);
    // InterstitialListener.done is static and never reset, so it stays true across instances
    // within the same JVM.
    waitFor(() -> InterstitialListener.done, 5000);
    System.out.println("[mediation] interstitial: isAdAvailable " + interstitial.isAdAvailable(interstitialData));
    System.out.println("showAd after the load:");
    interstitial.showAd(interstitialData, interstitialListener);
    // A fixed 300 ms of looper pumping, so show callbacks such as opened, closed or show failed
    // can arrive. idle never ends early.
    idle(300);

    System.out.println("== rewarded video");
    TorneRelCustomRewardedVideo rewarded = new TorneRelCustomRewardedVideo(settings);
    AdData rewardedData = adData("placementId", "rewarded-1");
    RewardedListener rewardedListener = new RewardedListener();
    System.out.println("showAd before any load (the adapter does nothing):");
    rewarded.showAd(rewardedData, rewardedListener);
    rewarded.loadAd(rewardedData, activity, rewardedListener);
    waitFor(() -> RewardedListener.done, 5000);
    System.out.println("[mediation] rewarded: isAdAvailable " + rewarded.isAdAvailable(rewardedData));
    System.out.println("showAd after the load:");
    rewarded.showAd(rewardedData, rewardedListener);
    // 1000 ms instead of the interstitial's 300, leaving room for the longer rewarded sequence of
    // started, ended, rewarded and closed.
    idle(1000);

    System.out.println("== requests the ad server got");
    // Read after every phase, so the list holds everything since start, including the /config
    // request waited on during init.
    for (LoopbackAdServer.Request request : server.requests()) {
      System.out.println("  " + request);
    }
    server.stop();
  }

  /**
   * Wraps one key/value pair in the configuration map AdData takes. Every call in this example
   * needs only a single entry.
   */
  private static AdData adData(String key, String value) {
    Map<String, Object> configuration = new HashMap<>();
    configuration.put(key, value);
    return new AdData(configuration);
  }

  /**
   * Linear scan over everything the server has logged. The match is by prefix, so /config/v2 or
   * /config?x=1 also count.
   */
  private static boolean hasRequest(LoopbackAdServer server, String pathPrefix) {
    for (LoopbackAdServer.Request request : server.requests()) {
      if (request.path.startsWith(pathPrefix)) {
        return true;
      }
    }
    return false;
  }

  /** Runs the main looper until the condition holds or the time is up. */
  private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
    // The deadline uses wall-clock time because background network threads run in real time, while
    // the looper is driven by hand.
    long end = System.currentTimeMillis() + millis;
    // Each pass runs whatever is due on the main looper, then sleeps 20 ms so other threads can
    // post more. With millis 5000 that is at most about 250 passes.
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    // One final pass, so work posted just as the condition held or the deadline passed still runs.
    // A timeout is not reported.
    ShadowLooper.idleMainLooper();
  }

  /**
   * A condition that never holds turns waitFor into a fixed wait that still pumps the looper. For
   * example, idle(300) makes about 15 passes of 20 ms.
   */
  private static void idle(long millis) throws InterruptedException {
    waitFor(() -> false, millis);
  }

  /**
   * Prints each interstitial event. Load success and load failure both set the static done flag
   * that run polls.
   */
  static class InterstitialListener implements InterstitialAdListener {
    /**
     * Static so run can poll InterstitialListener.done directly. Nothing resets it.
     */
    static boolean done;

    @Override
    public void onAdLoadSuccess() {
      done = true;
      System.out.println("[mediation] interstitial: onAdLoadSuccess");
    }

    @Override
    public void onAdLoadFailed(AdapterErrorType type, int errorCode, String errorMessage) {
      done = true;
      System.out.println("[mediation] interstitial: onAdLoadFailed " + type + " " + errorCode + " '" + errorMessage + "'");
    }

    @Override
    public void onAdOpened() {
      System.out.println("[mediation] interstitial: onAdOpened");
    }

    @Override
    public void onAdClicked() {
      System.out.println("[mediation] interstitial: onAdClicked");
    }

    @Override
    public void onAdClosed() {
      System.out.println("[mediation] interstitial: onAdClosed");
    }

    @Override
    public void onAdShowFailed(int errorCode, String errorMessage) {
      System.out.println("[mediation] interstitial: onAdShowFailed " + errorCode + " '" + errorMessage + "'");
    }
  }

  /**
   * The rewarded counterpart of InterstitialListener. Only the two load callbacks set done; the
   * started, ended and rewarded events are just printed.
   */
  static class RewardedListener implements RewardedVideoAdListener {
    static boolean done;

    @Override
    public void onAdLoadSuccess() {
      done = true;
      System.out.println("[mediation] rewarded: onAdLoadSuccess");
    }

    @Override
    public void onAdLoadFailed(AdapterErrorType type, int errorCode, String errorMessage) {
      done = true;
      System.out.println("[mediation] rewarded: onAdLoadFailed " + type + " " + errorCode + " '" + errorMessage + "'");
    }

    @Override
    public void onAdOpened() {
      System.out.println("[mediation] rewarded: onAdOpened");
    }

    @Override
    public void onAdClicked() {
      System.out.println("[mediation] rewarded: onAdClicked");
    }

    @Override
    public void onAdClosed() {
      System.out.println("[mediation] rewarded: onAdClosed");
    }

    @Override
    public void onAdShowFailed(int errorCode, String errorMessage) {
      System.out.println("[mediation] rewarded: onAdShowFailed " + errorCode + " '" + errorMessage + "'");
    }

    @Override
    public void onAdStarted() {
      System.out.println("[mediation] rewarded: onAdStarted");
    }

    @Override
    public void onAdEnded() {
      System.out.println("[mediation] rewarded: onAdEnded");
    }

    @Override
    public void onAdRewarded() {
      System.out.println("[mediation] rewarded: onAdRewarded");
    }
  }
}
