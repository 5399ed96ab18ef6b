package com.tornerel.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adserver.LoopbackAdServer;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.report.ReportCache;
import com.tornerel.tax.report.ReportRetryCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final List<JSONObject> tracked = Collections.synchronizedList(new ArrayList<>());
    private LoopbackAdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        ReportCache.instance = null;
        ConfigManager.getInstance().callback = new com.tornerel.tax.report2.EventReporter(app) {
            @Override
            public void track(JSONObject event) {
                tracked.add(event);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    // every key of a load event is hidden and reads as "", so the event keeps one value: the last put, its event name
    private int loadEvents(String eventName) {
        int count = 0;
        synchronized (tracked) {
            for (JSONObject event : tracked) {
                if (eventName.equals(event.optString(""))) count++;
            }
        }
        return count;
    }

    private static Set<String> fileNames(ReportCache cache) {
        Set<String> names = new HashSet<>();
        for (ReportCache.CachedReport report : cache.loadReports()) names.add(report.fileName);
        return names;
    }

    @Test
    public void failedReportsAreKeptAndResent() throws Exception {
        String url = server.url() + "/track";
        EventReporter.reportEvent(app, url + "/imp", "imp", 5, new ConfigResponse());
        EventReporter.reportUrls(app, Collections.singletonList(url + "/click"), "click");
        ReportCache cache = ReportCache.getInstance(app);
        // every send fails on the hidden charset: both reports are kept as files, the click's load event is tracked
        waitFor(() -> cache.loadReports().size() >= 2 && loadEvents("click") == 1);
        assertTrue(server.requests().isEmpty());
        Set<String> kept = fileNames(cache);
        int resent = loadEvents("");
        File broken = new File(cache.cacheDir, "broken");
        Files.write(broken.toPath(), "not json".getBytes());
        // a later report that succeeds (called as RequestSender would) schedules the resend of the kept ones.
        // A kept report too holds one value under "": the impression's is the hidden type, which takes the first
        // branch and is sent again to its hidden url (""), so it fails: one load event named "", and its file stays.
        // The click's value is its event name, which takes neither branch. The file that is no JSON is removed.
        new ReportRetryCallback("", app, url, new JSONObject(), 0, "ok").onResult(200, "OK", "");
        waitFor(() -> cache.lastRunTime > 0 && cache.retryExecutor == null && !broken.exists()
                && loadEvents("") > resent);
        assertEquals(kept, fileNames(cache));
        assertEquals(1, loadEvents("ok"));
        assertTrue(server.requests().isEmpty());
    }
}
