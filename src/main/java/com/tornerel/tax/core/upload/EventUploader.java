package com.tornerel.tax.core.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.device.DeviceInfoImpl;
import com.tornerel.tax.device2.ConfigUtil;
import com.tornerel.tax.device2.DeviceUtils;
import com.tornerel.tax.event.DatabaseHolder;
import com.tornerel.tax.event.db.EventDao;
import com.tornerel.tax.http.HttpRequest;
import com.tornerel.tax.report2.EventReporter;
import com.tornerel.tax.support.SupportUtils;
import com.tornerel.tax.support.info.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drains stored events to a server in batches on a background looper thread. A message with what 1
 * runs one pass: it checks connectivity and the upload URL, reads up to batchSize rows from the
 * event table, wraps the parsed events with the device and configuration fields from
 * fillDeviceInfo, gzips the JSON, encrypts it with a key and IV derived from the reporter's
 * bundleId and appKey, and sends it. The UploadCallback deletes the batch on success and then
 * queues the next pass, at once while more than a batch was pending and after retryDelay
 * otherwise. Reads and deletes both lock the DatabaseHolder, and every early exit reschedules, so
 * the loop keeps itself going.
 */
public class EventUploader {
    /**
     * Log tag used by log(), set once in the static initializer from StringFogHolder.
     */
    public static String TAG;

    /**
     * Used through getApplicationContext() for the connectivity lookup and passed to
     * fillDeviceInfo for the device queries.
     */
    public Context context;
    /**
     * Supplies the upload URL, the key and IV seeds (bundleId and appKey) and several of the
     * payload fields.
     */
    public EventReporter reporter;
    /**
     * Holds the event DAO and the pending-event counter, and is the lock that guards both reading
     * a batch and deleting it.
     */
    public DatabaseHolder store;
    /**
     * Bound to handlerThread's looper, so every pass runs serially on that one thread rather than
     * on the caller's.
     */
    public Handler handler;
    public HandlerThread handlerThread;

    /**
     * Milliseconds before a rescheduled pass, 10 * 1000 = 10000 or ten seconds. Used after no
     * network, no URL, no rows, or an attempt that leaves at most one batch pending.
     */
    public long retryDelay = 10 * 1000;
    /**
     * Row limit for each query and also the threshold: more than this many pending events means
     * the next pass is posted without delay.
     */
    public int batchSize = 20;
    public boolean uploading;
    /**
     * Wall-clock milliseconds of the last finished attempt, set in the callback whether the
     * attempt succeeded or failed.
     */
    public long lastUploadTime;
    public boolean started;

    static {
        TAG = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-124, -86});
    }

    /**
     * The thread is started before the handler is built, because getLooper() needs a running
     * thread to hand back its looper.
     */
    public EventUploader(EventReporter reporter, DatabaseHolder store) {
        this.reporter = reporter;
        this.store = store;

        this.handlerThread = new HandlerThread(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 is handled; scheduleUpload and the callback's immediate repost both
                // send it.
                if (msg.what == 1) { // upload
                    Context context = EventUploader.this.context.getApplicationContext();
                    NetworkInfo info = null;
                    try {
                        // Lookup failures are swallowed and leave info null, which the check below
                        // treats as offline.
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-29, 116}));
                        info = manager.getActiveNetworkInfo();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    boolean isConnected = info != null && info.isConnected();
                    if (!isConnected) {
                        log(EventUploader.this, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
                        scheduleUpload();
                        return;
                    }

                    String uploadUrl = EventUploader.this.reporter.uploadUrl;
                    // A null or empty URL has nowhere to send to, so the pass is retried later
                    // without reading any rows.
                    if (TextUtils.isEmpty(uploadUrl)) {
                        log(EventUploader.this, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{54, 82}));
                        scheduleUpload();
                        return;
                    }
                    // With more than one batch pending, the next upload follows right away
                    boolean maybeMore = EventUploader.this.store.pendingCount.get() > batchSize;
                    // Example: with 45 pending and batchSize 20, maybeMore is true, so delayNext
                    // is false and the next pass follows at once. The same holds at 25; at 5,
                    // delayNext becomes true and the loop waits retryDelay. A failed upload leaves
                    // the count unchanged, so with a backlog the retry is also immediate.
                    uploadEvents(uploadUrl, !maybeMore);
                }
            }
        };
    }

    /**
     * Writes msg at debug level under TAG; the uploader argument is not used.
     */
    public static void log(EventUploader uploader, String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Queues a pass after retryDelay. Messages already queued are left in place, so each call adds
     * one more.
     */
    public final void scheduleUpload() {
        handler.sendEmptyMessageDelayed(1, retryDelay);
    }

    /**
     * Runs one pass against endpoint. delayNext decides whether the callback waits retryDelay
     * before the next pass or posts it at once.
     */
    public final void uploadEvents(String endpoint, final boolean delayNext) {
        int limit = this.batchSize;
        final List<DatabaseHolder.EventRecord> snapshot = new ArrayList<>();
        // The read takes the same store lock as the deletion in the callback, so a batch is never
        // read while another is being removed.
        synchronized (store) {
            EventDao dao = store.eventDao;
            SQLiteDatabase db = dao.helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                // Query with no selection or order, limited to batchSize rows; the order in which
                // rows come back is left to SQLite.
                cursor = db.query(dao.tableName, null, null, null, null, null, null, String.valueOf(limit));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DatabaseHolder.EventRecord record = new DatabaseHolder.EventRecord();
                        // Each row gives the id that the DAO later deletes by and the raw JSON
                        // text of the event.
                        record.id = cursor.getInt(cursor.getColumnIndex(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{})));
                        record.data = cursor.getString(cursor.getColumnIndex(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{})));
                        snapshot.add(record);
                    }
                }
            } catch (Exception | Error e) {
                // A failed read keeps any rows read before the error, and the pass goes on with
                // them.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // No stored rows means nothing to send, so the pass tries again after retryDelay.
        if (snapshot.isEmpty()) {
            scheduleUpload();
            return;
        }
        log(this, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + snapshot.size());

        List<JSONObject> eventsJson = new ArrayList<>();
        for (DatabaseHolder.EventRecord record : snapshot) {
            JSONObject obj = null;
            try {
                // Rows whose text fails to parse are left out of the payload but stay in snapshot,
                // so a successful upload deletes them along with the rest.
                obj = new JSONObject(record.data);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            if (obj != null) {
                eventsJson.add(obj);
            }
        }

        // If every row failed to parse, nothing is sent and the rows stay stored, so the next pass
        // reads them again.
        if (eventsJson.isEmpty()) {
            scheduleUpload();
            return;
        }

        // Build the payload: events and device info
        JSONObject deviceInfo = new JSONObject();
        // The events array goes in before fillDeviceInfo runs, so a failure while collecting
        // device fields still leaves the events in the payload. fillDeviceInfo catches only
        // Exception, and an Error thrown from it lands in the catch here.
        try {
            JSONArray eventsArray = new JSONArray();
            for (JSONObject obj : eventsJson) {
                eventsArray.put(obj);
            }
            deviceInfo.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), eventsArray);
            fillDeviceInfo(context, deviceInfo);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // gzip the payload, then encrypt it with the configured key and IV
        byte[] compressedData = null;
        String payload = deviceInfo.toString();
        String charset = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-81, -34});
        try {
            // If compression fails, compressedData stays null.
            if (!TextUtils.isEmpty(payload)) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(os);
                gos.write(payload.getBytes(charset));
                gos.close();
                compressedData = os.toByteArray();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // The key comes from AdSessionFactory.md5 of bundleId and the IV from md5 of appKey, so
        // the receiver must derive the same pair to decrypt.
        String keySeed = reporter.bundleId;
        String ivSeed = reporter.appKey;

        byte[] ivBytes = null;
        byte[] keyBytes = null;
        byte[] encryptedData = null;
        try {
            keyBytes = AdSessionFactory.md5(keySeed);
            ivBytes = AdSessionFactory.md5(ivSeed);
            Cipher cipher = Cipher.getInstance(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // If compression failed, doFinal gets null and throws, and the catch absorbs it;
            // either way encryptedData stays null.
            encryptedData = cipher.doFinal(compressedData);
        } catch (Exception e) {
            // a failed encryption leaves no data, which is reported as a failed upload
        } catch (Error e) {
        }

        // On success it deletes the snapshot under the store lock and lowers pendingCount once per
        // snapshot record. The count therefore follows the rows read, not the number that delete
        // reports.
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    log(EventUploader.this, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
                    DatabaseHolder holder = EventUploader.this.store;
                    synchronized (holder) {
                        try {
                            Log.d(holder.tag, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + snapshot.size());
                            int removed = holder.eventDao.delete(snapshot);
                            Log.d(holder.tag, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + removed);
                            for (int i = 0; i < snapshot.size(); i++) {
                                holder.pendingCount.decrementAndGet();
                            }
                            Log.d(holder.tag, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-125, -15}) + holder.pendingCount.get());
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    log(EventUploader.this, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-73, 14}));
                }
                // Both outcomes record the time and continue the loop, so a failed batch is
                // retried rather than dropped.
                lastUploadTime = System.currentTimeMillis();
                log(EventUploader.this, StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + delayNext);
                if (delayNext) {
                    scheduleUpload();
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };

        // With nothing to send, failure is reported straight away, and the callback still
        // reschedules.
        if (encryptedData == null || encryptedData.length == 0) {
            callback.onResult(false);
            return;
        }

        // Three fixed headers, each name and value taken from StringFogHolder.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
        headers.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
        headers.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));

        // The callback is passed to UploadResponseHandler together with this uploader; the value
        // 15 goes to HttpRequest.send as given.
        HttpRequest.send(endpoint, headers, encryptedData, 15, new UploadResponseHandler(this, callback));
    }

    /**
     * Adds device, app and configuration fields to the payload object it is given, which already
     * holds the events. An Exception stops the remaining puts but keeps those already made. Most
     * boolean checks are stored as 1 for true and 2 for false.
     */
    public final void fillDeviceInfo(Context context, JSONObject deviceInfo) {
        try {
            TimeZone tz = TimeZone.getDefault();
            long nowMillis = System.currentTimeMillis();
            // Offset of the default zone at this instant, in minutes. For example, UTC+5:30 gives
            // 19800000 ms / 1000 / 60 = 330. Any daylight saving in effect is included, since the
            // offset is taken for the current time.
            int offsetMinutes = tz.getOffset(nowMillis) / 1000 / 60;
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), offsetMinutes);

            long installTime = DeviceUtils.getFirstInstallTime(context);
            // Install time is added only when it is positive.
            if (installTime > 0) {
                deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), installTime);
            }

            ConfigUtil configUtil = ConfigUtil.getInstance();
            Object attVal = configUtil.getValue(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
            // With org.json, putting a null value removes the key, so a missing config value
            // simply leaves the field out.
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), attVal);

            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), this.reporter.getAppKey());

            deviceInfo.put(
                    StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
                    ((DeviceInfoImpl) this.reporter.getDeviceInfo()).getSettingsId(context)
            );
            deviceInfo.put(
                    StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
                    this.reporter.getDeviceInfo().getAdvertisingId(context)
            );
            deviceInfo.put(
                    StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
                    this.reporter.getDeviceInfo().getVendorId(context)
            );

            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // Language and country joined by a separator string; with an empty country, the value
            // ends with the separator.
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
                    language + StringFogHolder.decrypt(new byte[]{}, new byte[]{}) + country);

            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), context.getPackageName());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), this.reporter.getDeviceId());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), Build.MANUFACTURER);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), Build.MODEL);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), 2);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), Build.DISPLAY);

            String netType = AdSessionFactory.getNetworkType(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), netType);

            String battery = String.valueOf(AdSessionFactory.getBatteryLevel(context));
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), battery);

            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), this.reporter.getTimeout());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), this.reporter.getEventName());

            String screen = AdSessionFactory.getScreenInfo(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), screen);

            String mem = AdSessionFactory.getMemoryInfo(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), mem);

            String tzInfo = AdSessionFactory.getLocaleTimezone(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), tzInfo);

            String abis = DeviceUtils.getSupportedAbis();
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), abis);

            String opInfo = DeviceUtils.getNetworkOperatorInfo(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), opInfo);

            boolean suspicious = DeviceUtils.isHookFrameworkLoaded();
            // The detection result is encoded as 1 when true and 2 when false, and the checks
            // below follow the same scheme.
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), suspicious ? 1 : 2);

            boolean debugging = DeviceUtils.isDebuggingEnabled(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), debugging ? 1 : 2);

            int simCount = DeviceUtils.getActiveSimCount(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), simCount);

            boolean proxy = DeviceUtils.isProxyEnabled(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), proxy ? 1 : 2);

            boolean vpn = DeviceUtils.isVpnActive();
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), vpn ? 1 : 2);

            boolean mocked = DeviceUtils.isMockLocationEnabled(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), mocked ? 1 : 2);

            boolean emulator = DeviceUtils.isEmulator(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), emulator ? 1 : 2);

            boolean rooted = DeviceUtils.isRootedDevice();
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), rooted ? 1 : 2);

            boolean compromised = DeviceUtils.hasRootOrHookApp(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), compromised ? 1 : 2);

            String btName = DeviceUtils.getBluetoothName(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), btName);

            boolean hasSensors = DeviceUtils.hasSensors(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), hasSensors ? 1 : 2);

            String sig = DeviceUtils.getSignatureHash(context);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), sig);

            // The app version is read through TorneRelAds.getContext() rather than through the
            // context parameter.
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), AdSessionFactory.getAppVersion(TorneRelAds.getContext()));
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), AdSessionFactory.getDeviceType(context));
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), SupportUtils.getUserAgent(context));

            // The limit-ad-tracking and vendor-id states are written as one of two strings, not as
            // the 1/2 numbers used above.
            deviceInfo.put(
                    StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
                    ((DeviceInfoImpl) this.reporter.getDeviceInfo()).isLimitAdTrackingEnabled(context)
                            ? StringFogHolder.decrypt(new byte[]{}, new byte[]{})
                            : StringFogHolder.decrypt(new byte[]{}, new byte[]{})
            );
            deviceInfo.put(
                    StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
                    ((DeviceInfoImpl) this.reporter.getDeviceInfo()).isVendorIdEnabled(context)
                            ? StringFogHolder.decrypt(new byte[]{}, new byte[]{})
                            : StringFogHolder.decrypt(new byte[]{}, new byte[]{})
            );

            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), Build.HARDWARE);
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), AdSessionFactory.getCarrierName(context));
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getTimeout());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getMaxCount());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getLimit());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getInterval());
            deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), DeviceInfo.getCachedAdvertisingId());
            // The key is added only when it is non-empty, so an unset key leaves the field absent.
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getKey())) {
                deviceInfo.put(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the outcome of one attempt. uploadEvents calls it directly with false when there
     * are no encrypted bytes to send.
     */
    public interface UploadCallback {
        void onResult(boolean success);
    }
}
