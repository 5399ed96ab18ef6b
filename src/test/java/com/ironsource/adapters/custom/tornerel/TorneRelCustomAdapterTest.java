/*
 * Robolectric tests for the ironSource custom adapter that wraps the TorneRel SDK. Each test
 * starts a loopback ad server, points the SDK at it through a system property, clears the SDK's
 * started flag and runs one adapter init. Every adapter callback is recorded as text in heard
 * through Rec and compared against the expected order. For full-screen ads, fullScreen reaches the
 * SDK listener by reflection, so the tests fire its callbacks directly while a replaced event
 * reporter records tracked events.
 */
package com.ironsource.adapters.custom.tornerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelInterstitialListener;
import com.tornerel.tax.api.OnTorneRelRewardListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.api.TorneRelRewardedAds;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.report2.EventReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.LoopbackAdServer;

@RunWith(RobolectricTestRunner.class)
public class TorneRelCustomAdapterTest {

  /**
   * Every adapter callback in arrival order, as text such as "failed <type> <code> <message>".
   */
  private final List<String> heard = new ArrayList<>();
  /**
   * Events sent to the SDK sink, as "name placementId"; filled only after fullScreen installs the
   * recording reporter.
   */
  private final List<String> events = new ArrayList<>();
  private final Rec rec = new Rec();
  private final TorneRelCustomAdapter adapter = new TorneRelCustomAdapter();
  private LoopbackAdServer server;
  private Activity activity;
  /**
   * Counts init-success callbacks; the init in setUp makes it 1.
   */
  private int inits;

  @Before
  public void setUp() throws Exception {
    server = new LoopbackAdServer();
    server.start();
    // Set before init so that SDK requests go to the loopback server.
    System.setProperty(TorneRelAds.SERVER_PROPERTY, server.url());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Cleared so that each test's init starts the SDK afresh instead of skipping it as already
    // started.
    ConfigManager.initialized.set(false);
    adapter.init(data("appKey", "key-1"), activity, () -> inits++);
  }

  @After
  public void tearDown() {
    server.stop();
    System.clearProperty(TorneRelAds.SERVER_PROPERTY);
  }

  @Test
  public void initStartsSdkOnceAndSetsConsentAndVersions() throws Exception {
    assertEquals(1, inits);
    assertTrue(TorneRelAds.isInitialized());
    assertEquals("key-1", ConfigManager.getInstance().key);
    assertNotNull(ConfigManager.getInstance().callback);
    // Once started, init is skipped (no appKey needed) and still reports success.
    adapter.init(data("other", "x"), activity, () -> inits++);
    assertEquals(2, inits);
    assertEquals("key-1", ConfigManager.getInstance().key);
    // The stored value is the inverse of the consent flag: false stores 1 and true stores 0.
    adapter.setConsent(false);
    assertEquals(1, field(TorneRelAds.class, null, "lgpdConsent"));
    adapter.setConsent(true);
    assertEquals(0, field(TorneRelAds.class, null, "lgpdConsent"));
    assertEquals("1.1.5", adapter.getNetworkSDKVersion());
    assertEquals("1.1.1.1", adapter.getAdapterVersion());
  }

  @Test
  public void bannerLoadFailureIsRelayed() throws Exception {
    // The load request fails before it reaches the server, so only the failure callback is heard.
    new TorneRelCustomBanner(new NetworkSettings())
        .loadAd(data("placementId", "b-1"), activity, ISBannerSize.BANNER, rec);
    assertLoadFailed("b-1");
  }

  @Test
  public void interstitialLoadShowAndEvents() throws Exception {
    TorneRelCustomInterstitial ad = new TorneRelCustomInterstitial(new NetworkSettings());
    AdData d = data("placementId", "i-1");
    OnTorneRelInterstitialListener sdk = fullScreen(ad, "mTorneRelInterstitialAds", "i-1",
        () -> ad.loadAd(d, activity, rec), () -> ad.showAd(d, rec), () -> ad.isAdAvailable(d));
    // A load makes the ad available, showing keeps it available, and closing clears it.
    sdk.onAdLoaded();
    assertTrue(ad.isAdAvailable(d));
    sdk.onAdShown();
    assertTrue(ad.isAdAvailable(d));
    sdk.onAdClicked();
    // Two clicks yield one "clicked" and one event, so the adapter relays only the first click of
    // a show.
    sdk.onAdClicked();
    sdk.onAdClosed();
    assertFalse(ad.isAdAvailable(d));
    // An error parsed from "none" maps to NO_FILL with code 1001.
    sdk.onAdFailedToLoad(TorneRelAdError.parseError("none"));
    assertEquals(List.of("loaded", "opened", "clicked", "closed",
        "failed ADAPTER_ERROR_TYPE_NO_FILL 1001 none"), heard);
    assertEquals(List.of("ironsource_ads_interstitial_click i-1"), events);
  }

  @Test
  public void rewardedLoadShowAndEvents() throws Exception {
    TorneRelCustomRewardedVideo ad = new TorneRelCustomRewardedVideo(new NetworkSettings());
    AdData d = data("placementId", "r-1");
    OnTorneRelRewardListener sdk = fullScreen(ad, "mTorneRelRewardedAds", "r-1",
        () -> ad.loadAd(d, activity, rec), () -> ad.showAd(d, rec), () -> ad.isAdAvailable(d));
    sdk.onAdLoaded();
    assertTrue(ad.isAdAvailable(d));
    sdk.onAdShown();
    sdk.onVideoStart();
    sdk.onAdClicked();
    sdk.onAdClicked();
    sdk.onVideoCompleted();
    // onRewardFailed adds nothing to heard while onRewarded adds "rewarded"; the ad stays
    // available until it is closed.
    sdk.onRewardFailed();
    sdk.onRewarded(new TorneRelRewardedAds.RewardItem());
    assertTrue(ad.isAdAvailable(d));
    sdk.onAdClosed();
    assertFalse(ad.isAdAvailable(d));
    // Download errors carry code 1003: at show time they become showFailed, and at load time an
    // INTERNAL load failure.
    sdk.onAdShowFailed(TorneRelAdError.downloadError("dl"));
    sdk.onAdFailedToLoad(TorneRelAdError.downloadError("dl"));
    assertEquals(List.of("loaded", "opened", "started", "clicked", "ended", "rewarded", "closed",
        "showFailed 1003 dl", "failed ADAPTER_ERROR_TYPE_INTERNAL 1003 dl"), heard);
    assertEquals(List.of("ironsource_ads_rewarded_click r-1"), events);
  }

  /**
   * Show before a load does nothing; the load's request fails and is relayed; show then reports
   * no ad. Returns the SDK listener the adapter registered, with the SDK's event sink recorded.
   */
  @SuppressWarnings("unchecked")
  private <T> T fullScreen(Object ad, String adsField, String id, Runnable load, Runnable show,
      BooleanSupplier available) throws Exception {
    // Showing before any load must produce no callback and leave the ad unavailable.
    show.run();
    assertTrue(heard.isEmpty());
    assertFalse(available.getAsBoolean());
    load.run();
    assertLoadFailed(id);
    assertFalse(available.getAsBoolean());
    show.run();
    // heard.get(0) is the load failure, so the show failure with code 1002 is the second entry.
    assertEquals("showFailed 1002 no ad loaded", heard.get(1));
    heard.clear();
    // Installed after the failed load, so only events caused by the callbacks fired later are
    // recorded.
    ConfigManager.getInstance().callback = new EventReporter(activity) {
      @Override
      public void track(JSONObject event) {
        events.add(event.optString("name") + " " + event.optString("placementId"));
      }
    };
    // Reads the adapter's private SDK ads field, then that object's listener field; the names
    // passed in must match the declared fields.
    Object ads = field(ad.getClass(), ad, adsField);
    return (T) field(ads.getClass(), ads, "listener");
  }

  /** The request stops at http2.SafeHttpConnection (hidden charset), before reaching the server. */
  private void assertLoadFailed(String id) throws InterruptedException {
    // Polls for up to 10 s, idling the main looper every 10 ms so that results posted to the main
    // thread get delivered.
    long end = System.currentTimeMillis() + 10000;
    while (heard.isEmpty() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    // Exactly one callback is expected. For id b-1 its message ends with "<server
    // url>/ad?placementId=b-1".
    assertEquals(1, heard.size());
    String h = heard.get(0);
    assertTrue(h, h.startsWith("failed ADAPTER_ERROR_TYPE_INTERNAL 1002 "));
    assertTrue(h, h.endsWith(server.url() + "/ad?placementId=" + id));
  }

  private static AdData data(String key, String value) {
    // Copying the immutable Map.of result into a HashMap gives AdData a mutable map.
    return new AdData(new java.util.HashMap<>(Map.of(key, value)));
  }

  private static Object field(Class<?> c, Object o, String name) throws Exception {
    // getDeclaredField sees only fields declared on that exact class; a null o reads a static
    // field.
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /**
   * One recorder serves all three listener types, and both onAdLoadSuccess forms record "loaded".
   */
  private class Rec implements BannerAdListener, InterstitialAdListener, RewardedVideoAdListener {
    public void onAdLoadSuccess(View v, FrameLayout.LayoutParams p) { heard.add("loaded"); }
    public void onAdLoadSuccess() { heard.add("loaded"); }
    public void onAdLoadFailed(AdapterErrorType t, int code, String msg) {
      heard.add("failed " + t + " " + code + " " + msg);
    }
    public void onAdOpened() { heard.add("opened"); }
    public void onAdClicked() { heard.add("clicked"); }
    public void onAdClosed() { heard.add("closed"); }
    public void onAdShowFailed(int code, String msg) { heard.add("showFailed " + code + " " + msg); }
    public void onAdStarted() { heard.add("started"); }
    public void onAdEnded() { heard.add("ended"); }
    public void onAdRewarded() { heard.add("rewarded"); }
  }
}
