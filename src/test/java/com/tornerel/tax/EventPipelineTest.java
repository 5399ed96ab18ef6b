/*
 * Follows an event from EventReporter to the local store and the uploader. setUp points the server
 * property at a loopback port, resets ConfigManager's static state and calls TorneRelAds.init, so
 * ConfigManager holds an EventReporter. The first test opens the store with
 * RemoteConfig.initSdkComponents, runs an EventTask on the store's executor and drives
 * EventUploader's handler. The second test checks which ad events AdEventReporter passes to the
 * tracker.
 */
package com.tornerel.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.core.upload.EventUploader;
import com.tornerel.tax.event.DatabaseHolder;
import com.tornerel.tax.event.EventTask;
import com.tornerel.tax.event.db.EventDbHelper;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.report2.EventReporter;
import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.support.DeviceIdProvider;
import com.tornerel.tax.tracking.store.db.EventTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventPipelineTest {
    private Application app;

    @Before
    public void setUp() {
        // Set before init so the SDK's server address is a loopback port rather than a remote
        // host.
        System.setProperty(TorneRelAds.SERVER_PROPERTY, "http://127.0.0.1:9");
        app = RuntimeEnvironment.getApplication();
        // Both static fields are reset so that init runs in this test instead of being skipped as
        // already done.
        ConfigManager.initialized.set(false);
        ConfigManager.instance = null;
        // A non-null, empty cached config, so config lookups get their defaults.
        RemoteConfig.cachedConfig = new JSONObject();
        TorneRelAds.init(app, "k");
    }

    @After
    public void tearDown() {
        // Cleared so the address does not carry into other test classes.
        System.clearProperty(TorneRelAds.SERVER_PROPERTY);
    }

    @Test
    public void eventsReachTheStoreOnlyThroughThePipeline() throws Exception {
        EventReporter reporter = ConfigManager.getInstance().callback;
        reporter.track(new JSONObject().put("e", 1));
        // The reporter has no store before initSdkComponents, so the first tracked event has
        // nowhere to land.
        assertNull(reporter.eventStore);
        try {
            // initSdkComponents is expected to throw partway; the test checks only the state it
            // has set by then.
            RemoteConfig.initSdkComponents(app, reporter);
        } catch (RuntimeException stoppedAtHiddenDatabaseName) {
        }
        // By the time it stops, initSdkComponents has set appKey to the device id and created the
        // store, but no pipeline.
        assertEquals(DeviceIdProvider.getDeviceId(app), reporter.appKey);
        DatabaseHolder store = reporter.eventStore;
        assertNotNull(store);
        assertNull(reporter.pipeline);
        // Tracked while a store exists but no pipeline does.
        reporter.track(new JSONObject().put("e", 2));

        // the store as initSdkComponents opens it, in memory: its CREATE statement is hidden, so no insert lands
        store.eventDao.helper = new EventDbHelper(app, null);
        store.eventDao.tableName = EventTable.getName();
        // get() blocks until the task has finished on the store's executor, so pendingCount is
        // read after it.
        store.executor.submit(new EventTask(store, "{\"e\":3}")).get();
        assertEquals(0, store.pendingCount.get());

        // the uploader reads the connectivity service under a hidden name: "offline", the upload is put off
        EventUploader uploader = new EventUploader(reporter, store);
        uploader.context = app;
        // Message 1 asks the uploader's handler thread to upload.
        uploader.handler.sendEmptyMessage(1);
        CountDownLatch handled = new CountDownLatch(1);
        // The runnable is queued behind message 1 on the same looper, so the latch opens only
        // after message 1 has been handled.
        uploader.handler.post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        // Message 1 is queued again and lastUploadTime stays 0, so the upload was put off, not
        // run.
        assertTrue(uploader.handler.hasMessages(1));
        assertEquals(0, uploader.lastUploadTime);
        // Stops the handler thread so that it does not outlive the test.
        uploader.handlerThread.quit();
    }

    @Test
    public void blacklistIsEmptySoOnlyEmptyErrorsAreDropped() {
        List<JSONObject> tracked = new ArrayList<>();
        // Only events tracked on the test thread are counted; events from background threads are
        // ignored.
        Thread self = Thread.currentThread();
        ConfigManager.getInstance().callback = new EventReporter(app) {
            @Override
            public void track(JSONObject event) {
                if (Thread.currentThread() == self) {
                    tracked.add(event);
                }
            }
        };
        // the blacklist is read from the config under a hidden key, so it is always empty
        AdEventReporter events = new AdEventReporter("app", "req");
        // With an empty blacklist, the open event is allowed.
        assertFalse(events.isBlacklisted(AdEventReporter.eventOpen));
        events.reportOpen();
        events.reportClose();
        events.reportError("bad", false);
        events.reportError("", false);
        // Open, close and the non-empty error are tracked, but the error with an empty message is
        // not, giving 3.
        assertEquals(3, tracked.size());
    }
}
