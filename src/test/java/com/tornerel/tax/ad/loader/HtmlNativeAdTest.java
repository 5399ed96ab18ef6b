/*
 * Drives HtmlAdView and NativeAdImpl on a Robolectric activity. An ad loads its markup from
 * ConfigResponse and reports either loaded or a parse error to its AdEventListener. It then
 * repeats visibility checks on the main looper until it counts one impression, and only after that
 * turns taps into clicks that open a link. ViewUtils.isCovered makes the visibility call from the
 * config's percent limit and the ad size. Tests advance time by idling the main looper and read
 * started activities to see which URL opened.
 */
package com.tornerel.tax.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornerel.tax.ad.config.NativeData;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.support.ImageLoader;
import com.tornerel.tax.support.ViewUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * xhdpi has a density of 2, so a 320x50 dp ad matches the 640x100 px box it is placed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class HtmlNativeAdTest {
    static final String HTML = "<html><body><a href='https://shop.test/p'>Play</a></body></html>";
    static final String LANDING = "https://shop.test/p";

    /**
     * Counts each callback and keeps the last load error.
     */
    static class Rec extends AdEventListener {
        int loaded, impressions, clicks, closed;
        TorneRelAdError error;
        @Override public void onAdLoaded() { loaded++; }
        @Override public void onAdLoadFailed(TorneRelAdError e) { error = e; }
        @Override public void onAdImpression() { impressions++; }
        @Override public void onAdClicked() { clicks++; }
        @Override public void onAdClosed() { closed++; }
    }

    Activity activity;
    FrameLayout root;
    Rec rec = new Rec();

    @Before
    public void setUp() {
        // The SDK server is a loopback port, so tracking requests stay local.
        System.setProperty(TorneRelAds.SERVER_PROPERTY, "http://127.0.0.1:1");
        ConfigManager.initialized.set(false);
        // Initialized before the views are built, so TorneRelAds already holds a context and key
        // when an ad loads.
        TorneRelAds.init(RuntimeEnvironment.getApplication(), "app-key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Builds a config with only the fields these ads read: the markup, one click tracking URL, the
     * percent limit used by isCovered and minDuration, the number of visible checks needed before
     * an impression.
     */
    static ConfigResponse config(String markup, int percent, int minDuration) {
        ConfigResponse c = new ConfigResponse();
        c.adUnit = new ConfigResponse.AdUnit();
        c.adUnit.markup = markup;
        c.adUnit.clickTrackingUrls.add("http://127.0.0.1:1/click?x=1");
        c.timing = new ConfigResponse.Timing();
        c.timing.limits = new ConfigResponse.Timing.Limits();
        c.timing.limits.percent = percent;
        c.timing.limits.minDuration = minDuration;
        return c;
    }

    /**
     * Adds a child of the given pixel size to the root, so visibility is judged against real
     * layout bounds.
     */
    FrameLayout place(int w, int h) {
        FrameLayout f = new FrameLayout(activity);
        root.addView(f, new FrameLayout.LayoutParams(w, h));
        return f;
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that time, including the
     * ads' repeated checks.
     */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A down and an up at (5,5) in view coordinates, both stamped with the current uptime.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Returns the data URI of the next started activity, or null; each call consumes one start.
     */
    Uri opened() {
        android.content.Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getData();
    }

    /**
     * Sizes are in dp; the short run after load lets the web view take the markup and the listener
     * hear onAdLoaded.
     */
    HtmlAdView html(FrameLayout box, ConfigResponse c) {
        HtmlAdView ad = new HtmlAdView("slot", c, box);
        ad.adWidth = 320; // as TorneRelBannerAds sets them (dp)
        ad.adHeight = 50;
        ad.listener = rec;
        ad.load();
        run(50);
        return ad;
    }

    @Test
    public void htmlAdRendersCountsImpressionOnceAndOpensTappedLink() {
        // Percent 0 turns the cover check off, and minDuration 2 needs two visible checks.
        HtmlAdView ad = html(place(640, 100), config(HTML, 0, 2));
        assertEquals(1, rec.loaded);
        // The markup reaches the WebView unchanged through loadDataWithBaseURL.
        assertEquals(HTML, shadowOf(ad.webView).getLastLoadDataWithBaseURL().data);

        run(1500);
        assertEquals(0, rec.impressions); // needs minDuration (2) visible checks
        // After 11.5 s in total there is exactly one impression; later checks add none.
        run(10000);
        assertEquals(1, rec.impressions);

        WebViewClient client = shadowOf(ad.webView).getWebViewClient();
        // Navigation is followed only after a tap.
        client.shouldOverrideUrlLoading(ad.webView, LANDING);
        assertNull(opened()); // a navigation before any tap opens nothing

        // The tap counts one click and lets the next navigation open.
        tap(ad.webView);
        assertEquals(1, rec.clicks);
        client.shouldOverrideUrlLoading(ad.webView, LANDING);
        // Every URL starts with the (hidden, "") app-link prefix: it goes to openAppUri.
        assertEquals(Uri.parse(LANDING), opened());
        // Opening the link does not close the ad.
        assertEquals(0, rec.closed);
    }

    @Test
    public void htmlAdWaitsWhileCoveredAndClosesOnceWhenHidden() {
        // The cover is added after the box, so it draws above it; it is the same size and opaque,
        // so 100% coverage is over the 50% limit.
        FrameLayout box = place(640, 100);
        View cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        root.addView(cover, new FrameLayout.LayoutParams(640, 100));
        html(box, config(HTML, 50, 1));
        run(5000);
        assertEquals(0, rec.impressions);

        // With the cover gone and minDuration 1, a single visible check counts the impression.
        root.removeView(cover);
        run(5000);
        assertEquals(1, rec.impressions);

        // Hiding the container makes the visibility loop report closed.
        box.setVisibility(View.GONE);
        run(1000);
        assertEquals(1, rec.closed);
        run(5000); // the loop ended on close
        assertEquals(1, rec.closed);
        assertEquals(1, rec.impressions);
    }

    @Test
    public void nativeAdRegistersViewsCountsImpressionOnceAndOpensClickUrl() {
        FrameLayout box = place(300, 300);
        ImageView icon = new ImageView(activity);
        MediaView media = new MediaView(activity);
        Button cta = new Button(activity);
        box.addView(icon);
        box.addView(media);
        box.addView(cta);
        // The markup is JSON, as a native ad expects.
        NativeAdImpl ad = new NativeAdImpl("slot", config("{\"title\":\"Play\",\"icon\":\"i\"}", 0, 1));
        ad.listener = rec;
        ad.load();
        assertEquals(1, rec.loaded);
        NativeData d = ad.nativeData;
        assertNull(d.title); // its keys are hidden strings: none matches, nothing is filled
        assertNull(d.callToAction);

        // Filled by hand because parsing filled nothing.
        d.iconUrl = "http://127.0.0.1:1/icon.png";
        d.imageUrl = "http://127.0.0.1:1/image.png";
        d.clickUrl = "https://shop.test/app";
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Cache entries for both URLs let registerView show the images without a network fetch.
        ImageLoader.bitmapCache.put(d.iconUrl, bmp);
        ImageLoader.bitmapCache.put(d.imageUrl, bmp);
        ad.registerView(box, icon, media, Arrays.asList(cta), d);
        run(50);
        assertNotNull(icon.getDrawable());
        assertEquals(2, media.getChildCount()); // image + privacy icon
        assertNotNull(((ImageView) media.getChildAt(0)).getDrawable());
        Bitmap[] got = new Bitmap[1];
        // With a null context, load answers from the cache through the main looper, and run(0)
        // delivers the result.
        ImageLoader.load(null, d.iconUrl, b -> got[0] = b);
        run(0);
        assertSame(bmp, got[0]);

        // With minDuration 1, the impression lands within the first second and is never repeated.
        run(1000);
        assertEquals(1, rec.impressions);
        run(5000);
        assertEquals(1, rec.impressions);

        // After the impression, a tap on a registered view counts a click and opens clickUrl.
        tap(cta);
        assertEquals(1, rec.clicks);
        assertEquals(Uri.parse(d.clickUrl), opened());
    }

    @Test
    public void nativeAdNeedsOwnDataMoreThan100pxAndImpressionBeforeClicks() {
        FrameLayout box = place(200, 200);
        Button cta = new Button(activity);
        box.addView(cta);
        Button outside = new Button(activity);
        root.addView(outside);
        NativeAdImpl ad = new NativeAdImpl("slot", config("{}", 0, 0));
        ad.listener = rec;
        ad.load();
        NativeData foreign = new NativeData();
        foreign.clickUrl = "https://shop.test/x";
        // The NativeData is not this ad's own, so registerView ignores the call: no impression or
        // click follows, even after 3 s.
        ad.registerView(box, null, null, Arrays.asList(cta), foreign);
        run(3000);
        tap(cta);
        assertEquals(0, rec.impressions + rec.clicks); // not its data: nothing registered

        ad.nativeData.clickUrl = "https://shop.test/app";
        // The container is exactly 100x100 px, and the second registration uses the ad's own data
        // and also lists a view outside the box.
        box.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        ad.registerView(box, null, null, Arrays.asList(cta, outside), ad.nativeData);
        run(3000);
        assertEquals(0, rec.impressions); // 100 px is not enough
        tap(cta);
        assertEquals(0, rec.clicks); // taps before the impression are dropped

        // One pixel larger each way, and the next check counts the impression.
        box.setLayoutParams(new FrameLayout.LayoutParams(101, 101));
        run(1500);
        assertEquals(1, rec.impressions);
        tap(outside);
        assertEquals(0, rec.clicks); // only views inside the container listen
        assertNull(opened());
    }

    @Test
    public void adWithoutMarkupFailsWithParseError() {
        FrameLayout box = place(640, 100);
        // Three ways to fail: no ad unit at all, empty markup, and native markup that is not JSON.
        BaseAdLoader[] loaders = {
                new HtmlAdView("slot", new ConfigResponse(), box),
                new HtmlAdView("slot", config("", 0, 0), box),
                new NativeAdImpl("slot", config("<b>not json</b>", 0, 0)),
        };
        for (BaseAdLoader loader : loaders) {
            Rec r = new Rec();
            loader.listener = r;
            loader.load();
            run(50);
            assertEquals(TorneRelAdError.CODE_PARSE, r.error.getCode());
            assertEquals(0, r.loaded);
        }
        // The failed HtmlAdViews add nothing to their container.
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void isCoveredByOpaqueViewsAboveOrTooLittleVisibleArea() {
        FrameLayout box = place(100, 100);
        View over = new View(activity);
        // Covers the top 60% of the 100x100 box and, being added later, draws above it.
        root.addView(over, new FrameLayout.LayoutParams(100, 60));
        run(50);
        ConfigResponse half = config("x", 50, 0);
        assertFalse(ViewUtils.isCovered(box, half, 100, 100)); // no background
        over.setBackgroundColor(Color.TRANSPARENT);
        assertFalse(ViewUtils.isCovered(box, half, 100, 100));
        over.setBackgroundColor(Color.RED);
        assertTrue(ViewUtils.isCovered(box, half, 100, 100)); // 60% covered
        assertFalse(ViewUtils.isCovered(box, config("x", 0, 0), 100, 100)); // no percent: never
        // With percent 70, 60% coverage is under the limit.
        assertFalse(ViewUtils.isCovered(box, config("x", 70, 0), 100, 100));

        root.removeView(over);
        // Index 0 draws the view first, beneath the box, so it no longer counts as covering it.
        root.addView(over, 0); // drawn below
        run(50);
        assertFalse(ViewUtils.isCovered(box, half, 100, 100));
        // Against a 200x200 ad size, the 100x100 box shows 25% of the ad, which is under 50%.
        assertTrue(ViewUtils.isCovered(box, half, 200, 200)); // visible area under 50% of the ad
        root.setVisibility(View.INVISIBLE);
        // An invisible ancestor makes the box count as covered.
        assertTrue(ViewUtils.isCovered(box, half, 100, 100));
        assertTrue(ViewUtils.isCovered(new View(activity), half, 100, 100)); // not on screen
    }
}
