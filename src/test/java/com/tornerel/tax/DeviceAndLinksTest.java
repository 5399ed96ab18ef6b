/*
 * Checks device identification and deep-link dispatch under Robolectric. DeviceIdProvider derives
 * a name-based UUID from ANDROID_ID and the package name, and returns the first result again on
 * later calls. DeepLinkHandler picks an action for each URL, starts the matching activity on the
 * application and reports the outcome to a listener; the tests record those reports in heard. A
 * fallback URL is opened when no app takes a deep link.
 */
package com.tornerel.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.tornerel.tax.support.DeepLinkAction;
import com.tornerel.tax.support.DeepLinkHandler;
import com.tornerel.tax.support.DeviceIdProvider;
import com.tornerel.tax.util.device.DeviceAdapterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndLinksTest {
    /**
     * Listener reports in call order, written as "ACTION url" on success and "failed ACTION url"
     * on failure, across every open call in one test.
     */
    private final List<String> heard = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deviceIdIsDerivedOnceAndKept() {
        // ANDROID_ID is written through Robolectric's settings provider.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String id = DeviceIdProvider.getDeviceId(app);
        // Expected id: a version 3 UUID over the bytes of "a1b2" followed by the package name.
        assertEquals(UUID.nameUUIDFromBytes(("a1b2" + app.getPackageName()).getBytes()).toString(), id);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // After ANDROID_ID changes, the same id comes back, so the first derived value is kept
        // rather than recomputed.
        assertEquals(id, DeviceIdProvider.getDeviceId(app));
        // manufacturer names are hidden: no provider matches, so there is no adapter id
        DeviceAdapterManager.instance = null;
        assertNull(DeviceAdapterManager.getInstance(app));
    }

    /**
     * Builds a fresh handler with the default actions for each URL and returns whether handleUrl
     * dispatched it; the listener appends to heard.
     */
    private boolean open(String url) {
        return new DeepLinkHandler(DeepLinkHandler.DEFAULT_ACTIONS, new DeepLinkHandler.DeepLinkListener() {
            @Override
            public void onFailed(String u, DeepLinkAction action) {
                heard.add("failed " + action + " " + u);
            }

            @Override
            public void onHandled(String u, DeepLinkAction action) {
                heard.add(action + " " + u);
            }
        }).handleUrl(app, url);
    }

    private String started() {
        // Pops the next activity Robolectric recorded as started, so each call consumes one start;
        // null means nothing has started since the last call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void linksStartTheActivityTheirActionNames() {
        // tel: is dialled with ACTION_DIAL, while market: and custom schemes are opened with
        // ACTION_VIEW.
        assertTrue(open("tel:123"));
        assertEquals(Intent.ACTION_DIAL + " tel:123", started());
        assertTrue(open("market://details?id=g"));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=g", started());
        assertTrue(open("game://level/2"));
        assertEquals(Intent.ACTION_VIEW + " game://level/2", started());
        // about:blank maps to NOOP: handleUrl returns false, starts nothing and reports a failure.
        assertFalse(open("about:blank"));
        assertNull(started());
        assertEquals(List.of("HANDLE_PHONE_SCHEME tel:123", "OPEN_APP_MARKET market://details?id=g",
                "FOLLOW_DEEP_LINK game://level/2", "failed NOOP about:blank"), heard);
    }

    @Test
    public void deepLinkFallsBackWhenNoAppTakesIt() {
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://h.test/p"));
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.Main";
        // Registers a browser only for the exact fallback URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
        // The fallback_url parameter is URL-encoded; the handler opens the decoded URL with
        // OPEN_NATIVE_BROWSER.
        assertTrue(open("game://x?fallback_url=" + Uri.encode("https://h.test/p")));
        assertEquals(Intent.ACTION_VIEW + " https://h.test/p", started());
        // When the fallback itself maps to NOOP, the fallback fails first and then the deep link
        // is reported as failed, in that order.
        assertFalse(open("game://y?fallback_url=about:blank"));
        assertEquals(List.of("OPEN_NATIVE_BROWSER https://h.test/p", "failed NOOP about:blank",
                "failed FOLLOW_DEEP_LINK game://y?fallback_url=about:blank"), heard);
    }
}
