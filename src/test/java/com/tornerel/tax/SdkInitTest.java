/*
 * Checks TorneRelAds initialization against a LoopbackAdServer. init keeps the first context and
 * key, installs an EventReporter in the ConfigManager singleton and starts a config request
 * through ApiClient, ApiRequest, HttpClient and SafeHttpConnection. CacheWriter then applies the
 * result or the error to that reporter. setUp resets ConfigManager's static state and
 * RemoteConfig.cachedConfig, and tearDown restores the default uncaught-exception handler and
 * stops the server.
 */
package com.tornerel.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adserver.LoopbackAdServer;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.http2.HttpClient;
import com.tornerel.tax.report2.EventReporter;
import com.tornerel.tax.storage.CacheWriter;
import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.support.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * Captured when the test instance is built, before any test replaces it, so tearDown can put
     * it back.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    private LoopbackAdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        server.start();
        // Points the SDK at the loopback server, so any request that got out would appear in
        // server.requests().
        System.setProperty(TorneRelAds.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // Reset so that this test's init is treated as the first one.
        ConfigManager.initialized.set(false);
        ConfigManager.instance = null;
        RemoteConfig.cachedConfig = null;
    }

    @After
    public void tearDown() {
        // Restored first, so a handler installed by the crash test does not catch exceptions in
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(saved);
        server.stop();
        System.clearProperty(TorneRelAds.SERVER_PROPERTY);
    }

    @Test
    public void initKeepsContextSetsEventSinkAndAsksForConfig() throws Exception {
        TorneRelAds.init(app, "key-1");
        EventReporter reporter = ConfigManager.getInstance().callback;
        assertSame(app, TorneRelAds.getContext());
        assertTrue(reporter != null && TorneRelAds.isInitialized());
        // A second init with another key changes nothing: the reporter and the key stay from the
        // first call.
        TorneRelAds.init(app, "key-2");
        assertSame(reporter, ConfigManager.getInstance().callback);
        assertEquals("key-1", ConfigManager.getInstance().key);
        // ApiClient -> ApiRequest -> HttpClient -> SafeHttpConnection: the hidden charset refuses the url,
        // ApiRequest logs the failed "config" request and hands the error to the CacheWriter, which starts nothing
        for (int i = 0; i < 100 && !failureLogged(); i++) {
            Thread.sleep(50);
        }
        assertTrue(failureLogged());
        // Waits until the HttpClient pool is idle, so no request is still running when the server
        // is checked.
        while (((ThreadPoolExecutor) HttpClient.executor).getActiveCount() > 0) {
            Thread.sleep(20);
        }
        assertTrue(server.requests().isEmpty());
        // After the failure, the reporter's timeout stays 0 and it stays disabled.
        assertEquals(0, reporter.timeout);
        assertFalse(reporter.enabled);
    }

    /**
     * True once any log under tag TorneRel names IllegalArgumentException together with the
     * server's config URL.
     */
    private boolean failureLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TorneRel")) {
            if (item.msg.contains("IllegalArgumentException: " + server.url() + "/config")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storedConfigPathIsTheFilesDir() throws Exception {
        TorneRelAds.init(app, "k");
        EventReporter reporter = ConfigManager.getInstance().callback;
        // fileName and dirName are hidden strings, so the config "file" is the files dir itself
        String path = RemoteConfig.getConfigFilePath();
        assertEquals(app.getFilesDir().getAbsolutePath(), path);
        // An error result (-1) leaves the timeout at 0.
        new CacheWriter(app, reporter).onResult(-1, "refused", null);
        assertEquals(0, reporter.timeout);
        try {
            // The body is applied before the call throws, so the timeout assertion below still
            // holds.
            new CacheWriter(app, reporter).onResult(0, null, "{\"t\":5}");
        } catch (RuntimeException stoppedAtHiddenDatabaseName) {
        }
        // 115 is the timeout the reporter holds after the body {"t":5} was applied.
        assertEquals(115, reporter.timeout);
        // The path still names a directory after the write.
        assertTrue(new File(path).isDirectory());
        // Reloading with true leaves cachedConfig null, so getValue returns the default 3 rather
        // than the body's 5.
        RemoteConfig.refreshCachedConfig(true);
        assertNull(RemoteConfig.cachedConfig);
        assertEquals(Integer.valueOf(3), RemoteConfig.getValue("t", 3));
    }

    @Test
    public void crashGoesToEventSinkAndPreviousHandler() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        List<JSONObject> tracked = new ArrayList<>();
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
        // The crash carries a cause, so the handler receives a nested exception.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        // Installed first, so it is the default handler when CrashReporter is created; it records
        // only this thread's exception.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t == thread) {
                previous.add(e);
            }
        });
        // Records only events tracked on the crashing thread, which is where uncaught handlers
        // run.
        ConfigManager.getInstance().callback = new EventReporter(app) {
            @Override
            public void track(JSONObject event) {
                if (Thread.currentThread() == thread) {
                    tracked.add(event);
                }
            }
        };
        // installed as RemoteConfig.initSdkComponents does (which stops earlier, on the hidden database name)
        CrashReporter.instance = new CrashReporter();
        // The assertions below show that the crash reaches both the event sink and the earlier
        // handler, each exactly once.
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter.instance);
        thread.start();
        // join returns after the thread's uncaught handler has run, so both lists are filled by
        // then.
        thread.join();
        assertEquals(1, tracked.size());
        assertEquals(Collections.singletonList(crash), previous);
    }
}
