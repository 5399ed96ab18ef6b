/*
 * Drives the SDK's HTML, native, markup-less, video and app-open ads one after another inside
 * Robolectric, with media, script and image files served by a LoopbackAdServer. Every listener
 * event is printed through Printer. Time moves only through play, which advances the main looper's
 * clock in 100 ms steps and sleeps briefly so network threads can answer. failureLog reads the
 * SDK's log to show which requests failed. Each ad is built from a ConfigResponse made by config,
 * whose urls all come from url(), that is TorneRelAds.getServerUrl plus a path. The two
 * video-based ads share playThrough, which loads the ad, shows it, steps its activity through
 * eleven seconds and closes it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerel.tax.ad.config.NativeData;
import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.ad.loader.HtmlAdView;
import com.tornerel.tax.ad.loader.NativeAdImpl;
import com.tornerel.tax.ad.loader.VastAdLoader;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.ui.VideoAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import adserver.LoopbackAdServer;

/**
 * Plays an app that uses the TorneRel SDK against the loopback ad server: init, then an HTML, a
 * native, a markup-less, a video and an app-open ad, each from a ConfigResponse built in code
 * (ConfigResponse.fromJson reads only hidden keys, so no server answer carries an ad).
 * Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    Application app = RuntimeEnvironment.getApplication();

    System.out.println("== 1. init");
    LoopbackAdServer server = new LoopbackAdServer();
    server.start();
    System.setProperty(TorneRelAds.SERVER_PROPERTY, server.url());
    // The mp4 body is 4096 zero bytes. The playback length seen later comes from the
    // ShadowMediaPlayer info set in step 5, not from this file.
    server.addFile("/media/ad.mp4", new byte[4096], "video/mp4");
    server.addFile("/omid_validation_verification_script_v1.js",
        "/* verification */".getBytes(), "application/javascript");
    // Each png() call encodes a fresh 8x8 all-black RGB image.
    server.addFile("/img/icon.png", png(), "image/png");
    server.addFile("/img/main.png", png(), "image/png");
    // Called after the property and files are in place, so the first request the SDK makes can
    // already reach the server.
    TorneRelAds.init(app, "example-app-key");
    System.out.println("isInitialized=" + TorneRelAds.isInitialized() + " sdkVersion=" + TorneRelAds.getSdkVersion()
        + " callback=" + ConfigManager.getInstance().callback.getClass().getName());
    String failure = null;
    // Polls up to 100 times with 100 ms of looper time each, 10 s in all, until a TorneRel log
    // line containing both "config" and "Exception" appears. If none appears, failure stays null
    // and prints as 'null'.
    for (int i = 0; i < 100 && failure == null; i++) {
      play(100);
      failure = failureLog("config");
    }
    // SafeHttpConnection.isInvalidUrl decodes the url with a hidden charset name, "" at run time:
    // UnsupportedEncodingException, so openConnection throws before any connection is made.
    System.out.println("config request failed: '" + failure + "' (it never reached the server, so CacheWriter"
        + " stored nothing and RemoteConfig.initSdkComponents did not run)");

    System.out.println("== 2. HTML ad");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    FrameLayout container = new FrameLayout(activity);
    // The container gets a fixed 600 px height, so the ad view has nonzero on-screen area for the
    // visible-share rule set in config.
    root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
    ConfigResponse htmlConfig = config("<html><body><a href=\"" + url("/landing") + "\">Play now</a></body></html>");
    htmlConfig.adUnit.enabled = true; // OMID: the verification script is fetched from the server
    HtmlAdView html = new HtmlAdView("html-slot", htmlConfig, container);
    // The listener is set before load so the load result itself is heard.
    html.listener = new Printer("html");
    html.load();
    // 3.5 s of looper time covers the script fetch, the render and the one-second impression
    // threshold.
    play(3500);
    // Prints the markup the web view received through loadDataWithBaseURL.
    System.out.println("rendered: " + shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
    tap(html.webView);
    // A real web view follows the tapped link; Robolectric's does not, so do what it would.
    shadowOf(html.webView).getWebViewClient().shouldOverrideUrlLoading(html.webView, url("/landing"));
    // Consumes and prints the intent the landing-page click started.
    started(app);
    root.removeView(container); // the app takes the banner away: the next check ends it
    play(1500);

    System.out.println("== 3. native ad");
    NativeAdImpl ad = new NativeAdImpl("native-slot", config("{\"title\":\"Tower Rush\",\"cta\":\"Install\"}"));
    ad.listener = new Printer("native");
    ad.load();
    // Read straight after load, with no looper time in between.
    NativeData data = ad.nativeData;
    System.out.println("parsed: title=" + data.title + " clickUrl=" + data.clickUrl + " (read under hidden keys)");
    // As with ConfigResponse, the example fills in the public fields the creative carries.
    data.title = "Tower Rush";
    data.clickUrl = url("/click/native");
    data.iconUrl = url("/img/icon.png");
    data.imageUrl = url("/img/main.png");
    LinearLayout card = new LinearLayout(activity);
    card.setOrientation(LinearLayout.VERTICAL);
    ImageView icon = new ImageView(activity);
    TextView title = new TextView(activity);
    title.setText(data.title);
    MediaView media = new MediaView(activity);
    card.addView(icon, 100, 100);
    card.addView(title);
    card.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
    root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
    // icon is passed both as the icon target and as a clickable view, and title is clickable too;
    // the tap below uses title.
    ad.registerView(card, icon, media, Arrays.asList(icon, title), data);
    // 2.5 s for the icon and main image downloads from the loopback server.
    play(2500);
    // media.getChildAt(0) is cast to ImageView, relying on MediaView's first child being the image
    // it fills.
    System.out.println("icon filled=" + (icon.getDrawable() != null)
        + " media filled=" + (((ImageView) media.getChildAt(0)).getDrawable() != null));
    tap(title);
    started(app);

    System.out.println("== 4. ad without markup");
    // Uses null markup and reuses the container already removed from root in step 2. Only the
    // listener output matters here, so no looper time follows.
    HtmlAdView empty = new HtmlAdView("empty-slot", config(null), container);
    empty.listener = new Printer("empty");
    empty.load();

    System.out.println("== 5. video ad");
    // Every media source reports a 10000 ms duration, matching the 10 s Duration in vast().
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    playThrough(app, new VastAdLoader("video-slot", config(vast())), TaxVideoActivity.class);

    System.out.println("== 6. app-open ad");
    VastAdLoader appOpen = new VastAdLoader("app-open-slot", config(vast()));
    // VastAdLoader.showAd compares adType with a hidden string, which reads "" at run time.
    appOpen.adType = "";
    playThrough(app, appOpen, AppOpenAdActivity.class);

    System.out.println("== 7. requests the ad server got");
    for (LoopbackAdServer.Request request : server.requests()) {
      System.out.println("  " + request);
    }
    server.stop();
  }

  /**
   * Loads a VAST ad and waits up to 10 s of looper time for onAdLoaded, then shows it. It builds
   * the activity from the intent showAd started, and samples the countdown, skip, close and
   * progress views once a second for 11 s, one second past the 10 s video.
   */
  private void playThrough(Application app, VastAdLoader loader, Class<? extends VideoAdActivity> cls) throws Exception {
    ShadowLog.clear(); // so the report lines below are this ad's
    Printer printer = new Printer(loader.slotId);
    loader.listener = printer;
    loader.load();
    for (int i = 0; i < 100 && !printer.loaded; i++) {
      play(100);
    }
    // Printed even if the wait above timed out without a load.
    System.out.println("media on disk: " + loader.vastConfig.getDiskMediaFileUrl());
    loader.showAd();
    // Robolectric records a started activity instead of launching it, so the activity is built by
    // hand below from the recorded intent.
    Intent intent = shadowOf(app).getNextStartedActivity();
    System.out.println("started: " + intent.getComponent().getShortClassName());
    VideoAdActivity activity = Robolectric.buildActivity(cls, intent).setup().get();
    for (int second = 1; second <= 11; second++) {
      play(1000);
      // Only TaxVideoActivity has a skipView, so the skip field is left out for the app-open
      // activity.
      String skip = activity instanceof TaxVideoActivity ? " skip=" + shown(((TaxVideoActivity) activity).skipView) : "";
      System.out.println("t=" + second + "s countdown=" + shown(activity.countdownView)
          + (activity.countdownView.getVisibility() == View.VISIBLE ? "(" + activity.countdownView.getText() + ")" : "")
          + skip + " close=" + shown(activity.closeView) + " progress=" + activity.progressBar.getProgress());
    }
    play(500);
    // report.EventReporter -> RequestSender -> HttpClient -> SafeHttpConnection, which refuses every url.
    for (String event : new String[] {"PLAY_START", "PLAY_25", "PLAY_50", "PLAY_75", "PLAY_COMPLETE"}) {
      // Each value is that event's failure line, or null if the log holds none.
      System.out.println("report attempted, not sent: " + failureLog(event));
    }
    activity.closeView.performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only for the app-open activity, and only if the latest dialog is still showing.
    // findViewsWithText matches "Close" as a case-insensitive substring, and only the Buttons
    // among the matches are clicked.
    if (activity instanceof AppOpenAdActivity && dialog.isShowing()) {
      ArrayList<View> found = new ArrayList<>();
      dialog.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
      for (View view : found) {
        if (view instanceof Button) {
          System.out.println("close dialog shown; the user taps " + ((Button) view).getText());
          view.performClick();
        }
      }
    }
    play(100);
    // true means the close path reached finish().
    System.out.println("activity finishing=" + activity.isFinishing());
  }

  /**
   * Builds a minimal ad config in code. Every event and tracking url points at the loopback
   * server, so what the SDK sends shows up in the request log or in failureLog.
   */
  private static ConfigResponse config(String markup) {
    ConfigResponse config = new ConfigResponse();
    // All ads share the request id "req-1".
    config.requestId = "req-1";
    ConfigResponse.AdUnit unit = config.adUnit = new ConfigResponse.AdUnit();
    unit.markup = markup;
    unit.eventUrl = url("/event"); // the ad's report urls, as the SDK reads them
    unit.videoEventUrl = url("/video/report");
    // add relies on the AdUnit constructor having already created these lists.
    unit.firstTrackingUrls.add(url("/track/impression"));
    unit.secondTrackingUrls.add(url("/track/view"));
    unit.clickTrackingUrls.add(url("/track/click"));
    ConfigResponse.Timing timing = config.timing = new ConfigResponse.Timing();
    timing.limits = new ConfigResponse.Timing.Limits();
    timing.limits.percent = 50; // visible share and seconds before an impression counts
    timing.limits.minDuration = 1;
    timing.settings = new ConfigResponse.Timing.Settings();
    timing.settings.mode = 2; // skip after TaxVideoActivity.defaultSkipTime; replay only after 30 s
    timing.settings.startTime = 30000;
    return config;
  }

  /**
   * One linear creative, 10 s long and skippable at 5 s, with a single mp4 media file on the
   * loopback server.
   */
  private static String vast() {
    return "<VAST version=\"3.0\"><Ad><InLine>"
        + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:10</Duration>"
        + "<MediaFiles><MediaFile type=\"video/mp4\">" + url("/media/ad.mp4") + "</MediaFile></MediaFiles>"
        + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
  }

  private static String url(String path) {
    return TorneRelAds.getServerUrl() + path;
  }

  /** Openings go through a hidden action string, "" at run time. */
  private static void started(Application app) {
    // Each call consumes one recorded intent, so calls must match the openings in the order they
    // happened.
    Intent intent = shadowOf(app).getNextStartedActivity();
    System.out.println("started: action='" + intent.getAction() + "' data=" + intent.getData());
  }

  /**
   * Both INVISIBLE and GONE print as hidden.
   */
  private static String shown(View view) {
    return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
  }

  /**
   * A down at (40,30) at time 0 and an up 50 ms later at the same point make a short tap; then 200
   * ms of looper time let the click handling run.
   */
  private static void tap(View view) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 40, 30, 0));
    play(200);
  }

  /** Moves the main looper's clock on, giving background threads (network) time to answer. */
  private static void play(long millis) {
    // Works in steps of 100 ms, so millis rounds up: play(150) advances 200 ms. For example,
    // play(3500) is 35 steps, giving 3.5 s of looper time but only about 0.35 s of wall time from
    // the 10 ms sleeps.
    for (long done = 0; done < millis; done += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** The last SDK log line telling of a failed request that mentions the text. */
  private static String failureLog(String text) {
    String found = null;
    // Scans every entry under the "TorneRel" tag and keeps the last match. The ShadowLog.clear in
    // playThrough limits the search to the current ad.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TorneRel")) {
      if (item.msg.contains(text) && item.msg.contains("Exception")) {
        found = item.msg.trim();
      }
    }
    return found;
  }

  private static byte[] png() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  /** What the app hears from an ad. */
  static class Printer extends AdEventListener {
    final String name;
    /**
     * volatile so a write from any thread is seen by the waiting loop in playThrough.
     */
    volatile boolean loaded;

    Printer(String name) { this.name = name; }

    void say(String event) { System.out.println("[" + name + "] " + event); }

    @Override public void onAdLoaded() { loaded = true; say("onAdLoaded"); }
    /**
     * Prints the error's code and message, in the same shape as the adapter example's failure
     * lines.
     */
    @Override public void onAdLoadFailed(TorneRelAdError e) { say("onAdLoadFailed " + e.getCode() + " '" + e.getMessage() + "'"); }
    @Override public void onAdImpression() { say("onAdImpression"); }
    @Override public void onAdClicked() { say("onAdClicked"); }
    @Override public void onAdClosed() { say("onAdClosed"); }
    @Override public void onAdVideoStart() { say("onAdVideoStart"); }
    @Override public void onAdVideoEnd() { say("onAdVideoEnd"); }
  }
}
