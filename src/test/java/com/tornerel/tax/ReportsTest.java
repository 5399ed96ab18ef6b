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
import java.util.List;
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

    @Test
    public void failedReportsAreKeptAndResent() throws Exception {
        String url = server.url() + "/track";
        EventReporter.reportEvent(app, url + "/imp", "imp", 5, new ConfigResponse());
        EventReporter.reportUrls(app, Collections.singletonList(url + "/click"), "click");
        ReportCache cache = ReportCache.getInstance(app);
        // every send fails on the hidden charset: both reports are kept as files, the click's load event is tracked
        waitFor(() -> cache.loadReports().size() >= 2 && !tracked.isEmpty());
        assertTrue(server.requests().isEmpty());
        int kept = cache.loadReports().size();
        int events = tracked.size();
        Files.write(new File(cache.cacheDir, "broken").toPath(), "not json".getBytes());
        // a later report that succeeds (called as RequestSender would) schedules the resend of the kept ones;
        // the resend reads the url under a hidden key (""), so it fails again: a load event, the files stay
        new ReportRetryCallback("", app, url, new JSONObject(), 0, "ok").onResult(200, "OK", "");
        waitFor(() -> cache.lastRunTime > 0 && cache.retryExecutor == null && tracked.size() > events + kept
                && cache.loadReports().size() == kept);
    }
}
