package com.tornerel.tax.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.device.DeviceInfoImpl;
import com.tornerel.tax.device.EventWorker;
import com.tornerel.tax.report2.EventReporter;
import com.tornerel.tax.event.DatabaseHolder;
import com.tornerel.tax.event.db.EventDao;
import com.tornerel.tax.event.db.EventDbHelper;
import com.tornerel.tax.tracking.store.db.EventTable;
import com.tornerel.tax.core.upload.EventUploader;
import com.tornerel.tax.device2.DeviceUtils;
import com.tornerel.tax.support.ConfigKeys;
import com.tornerel.tax.support.CrashReporter;
import com.tornerel.tax.support.DeviceIdProvider;
import com.tornerel.tax.support.PrefsStore;
import com.tornerel.tax.support.ViewUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    public static JSONObject cachedConfig;

    public static final String tagKey;
    public static final String fileName;
    public static final String dirName;
    public static final String cipherKey;
    public static final String defaultString;
    public static final String fallbackString;
    public static final String defaultUploadUrl;
    // prefs key of the installed apps list, read back by DeviceUtils.getInstalledAppList
    public static final String installedAppsKey = StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{});

    public static boolean getDefaultTestMode() {
        byte[] bArr = {};
        Boolean valueOf = Boolean.FALSE;
        byte[] bArr2 = {-51, 22};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).booleanValue();
    }

    // Walks the key path through the cached config; falls back to defaultValue when nothing is found
    public static <T> T getValue(String key, T defaultValue) {
        Object result = null;
        refreshCachedConfig(false);
        JSONObject jSONObject = cachedConfig;
        if (TextUtils.isEmpty(key) || jSONObject == null) {
            LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}) + LogUtil.getCallClassAndMethod());
        } else {
            String[] split = key.split(StringFogHolder.StringDecoder.decrypt(new byte[]{-94, 60}, new byte[]{-2, 18}));
            if (split != null && split.length > 0) {
                try {
                    for (int i = 0; i < split.length; i++) {
                        if (jSONObject.has(split[i])) {
                            if (i == split.length - 1) {
                                if (defaultValue instanceof Boolean) {
                                    result = Boolean.valueOf(jSONObject.optBoolean(split[i]));
                                } else if (defaultValue instanceof Long) {
                                    result = Long.valueOf(jSONObject.optLong(split[i]));
                                } else if (defaultValue instanceof Float) {
                                    Double optDouble = jSONObject.optDouble(split[i]);
                                    if (optDouble != null) {
                                        result = Float.valueOf(optDouble.floatValue());
                                    }
                                } else if (defaultValue instanceof Integer) {
                                    result = Integer.valueOf(jSONObject.optInt(split[i]));
                                } else if (defaultValue instanceof String) {
                                    result = jSONObject.optString(split[i]);
                                } else if (defaultValue instanceof Boolean) {
                                    result = Boolean.valueOf(jSONObject.optBoolean(split[i]));
                                } else {
                                    result = jSONObject.opt(split[i]);
                                }
                            } else {
                                jSONObject = jSONObject.getJSONObject(split[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}) + e);
                }
            }
        }
        if (result != null) {
            return (T) result;
        }
        return defaultValue;
    }

    public static long getDefaultMaxDuration() {
        Long l = 3000L;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), l).longValue();
    }

    public static boolean getDefaultAutoLoad() {
        Boolean valueOf = Boolean.TRUE;
        byte[] bArr = {};
        byte[] bArr2 = {-12, 105};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).booleanValue();
    }

    public static long getFiveMinuteInterval() {
        Long l = 300000L;
        byte[] bArr = {};
        byte[] bArr2 = {91, 114};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), l).longValue();
    }

    public static String getStringOrFallback() {
        byte[] bArr = {};
        byte[] bArr2 = {9, 84};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        String value = getValue(stringFogImpl.decrypt(bArr, bArr2), fallbackString);
        return !TextUtils.isEmpty(value) ? value : fallbackString;
    }

    public static String getDefaultRegion() {
        byte[] bArr = {};
        byte[] bArr2 = {-24, 66};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), defaultString);
    }

    public static long getDefaultRetryDelay() {
        Integer num = 3000;
        byte[] bArr = {};
        byte[] bArr2 = {-56, -4};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static long getDefaultTimeout() {
        Long l = 30000L;
        byte[] bArr = {};
        byte[] bArr2 = {-63, 89};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), l).longValue();
    }

    public static long getSessionTimeoutMillis() {
        Long valueOf = Long.valueOf(TimeUnit.SECONDS.toMillis(1800L));
        byte[] bArr = {};
        byte[] bArr2 = {-6, 39};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).longValue();
    }

    public static JSONArray getJsonArrayValue() {
        JSONArray jSONArray = new JSONArray();
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), jSONArray);
    }

    public static boolean getDefaultPreload() {
        Boolean valueOf = Boolean.TRUE;
        byte[] bArr = {};
        byte[] bArr2 = {17, 62};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).booleanValue();
    }

    public static long getDefaultDuration() {
        Integer num = 10000;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static long getDefaultMinDuration() {
        Long l = 1000L;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), l).longValue();
    }

    public static float getDefaultWeight() {
        Float valueOf = Float.valueOf(1.0F);
        byte[] bArr = {};
        byte[] bArr2 = {-11, 49};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).floatValue();
    }

    public static float getDefaultPercent() {
        Float valueOf = Float.valueOf(0.5F);
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).floatValue();
    }

    public static int getTimeout() {
        Integer num = 10000;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static float getDefaultRatio() {
        Float valueOf = Float.valueOf(1.0F);
        byte[] bArr = {};
        byte[] bArr2 = {-64, 103};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).floatValue();
    }

    public static long getDefaultExpireTime() {
        Integer num = 70000;
        byte[] bArr = {};
        byte[] bArr2 = {-100, -83};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static long getDefaultLastUpdate() {
        Integer num = 0;
        byte[] bArr = {};
        byte[] bArr2 = {8, 64};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static boolean getDefaultEnabled() {
        Boolean valueOf = Boolean.TRUE;
        byte[] bArr = {};
        byte[] bArr2 = {-73, 17};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), valueOf).booleanValue();
    }

    public static long getDefaultPollInterval() {
        Integer num = 5000;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static int getDefaultMode() {
        Integer num = 2;
        byte[] bArr = {};
        byte[] bArr2 = {39, 110};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static int getDefaultPriority() {
        Integer num = 1;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    public static String getStringValue() {
        byte[] bArr = {};
        byte[] bArr2 = {-106, 101};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), "");
    }

    public static String getStringSetting() {
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), stringFogImpl.decrypt(new byte[0], new byte[]{}));
    }

    public static long getDefaultStartTime() {
        Integer num = 30000;
        byte[] bArr = {};
        byte[] bArr2 = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        return getValue(stringFogImpl.decrypt(bArr, bArr2), num).intValue();
    }

    // Cache Management
    public static void refreshCachedConfig(boolean forceRefresh) {
        if (cachedConfig == null || forceRefresh) {
            JSONObject parsedConfig = null;
            Context appContext = TorneRelAds.getContext();

            if (appContext == null) {
                LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));
            } else {
                String configFilePath = getConfigFilePath();

                if (TextUtils.isEmpty(configFilePath)) {
                    LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));
                } else {
                    String configString = ViewUtils.readFileToString(configFilePath);

                    try {
                        if (!TextUtils.isEmpty(configString)) {
                            String decryptedString = AdSessionFactory.decrypt(cipherKey, configString);
                            parsedConfig = new JSONObject(decryptedString);
                        }
                    } catch (Exception ex) {
                        LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}) + ex);
                    }
                }
            }
            cachedConfig = parsedConfig;
        }
    }

    public static String getConfigFilePath() {
        Context context = TorneRelAds.getContext();
        if (context == null) {
            LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));
            return null;
        }

        File file = new File(context.getFilesDir(), dirName);
        file.mkdirs();
        file = new File(file, fileName);
        return file.getAbsolutePath();
    }

    // === Component Initialization ===
    public static void initSdkComponents(Context context, EventReporter reporter) {
        reporter.uploadUrl = getValue(
                StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}),
                defaultUploadUrl
        );

        ConfigManager config = ConfigManager.getInstance();
        reporter.deviceId = (!TextUtils.isEmpty(config.token)) ? config.token : "";

        reporter.appKey = DeviceIdProvider.getDeviceId(TorneRelAds.getContext());
        reporter.timeout = 115;
        reporter.eventName = StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{});
        reporter.sdkVersion = ConfigKeys.resolve(ConfigKeys.PREFIX, ConfigKeys.VERSION_SUFFIX);
        reporter.bundleId = ConfigKeys.resolve(ConfigKeys.PREFIX, ConfigKeys.EVENTS_SUFFIX);

        // === Start Reporter Worker ===
        synchronized (reporter) {
            if (!reporter.enabled) {
                if (context == null) {
                    Log.e(EventReporter.logTag, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));
                } else {
                    Log.d(EventReporter.logTag, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));

                    reporter.context = context.getApplicationContext();

                    reporter.deviceInfo = new DeviceInfoImpl();
                    EventWorker worker = new EventWorker(reporter.deviceInfo, reporter.context);
                    new Thread(worker).start();

                    reporter.eventStore = new DatabaseHolder();

                    // Open the event database and count the events already stored
                    EventDao eventDao = reporter.eventStore.eventDao;
                    eventDao.helper = new EventDbHelper(reporter.context, EventDbHelper.getDbName());
                    eventDao.tableName = EventTable.getName();
                    SQLiteDatabase readableDatabase = eventDao.helper.getReadableDatabase();
                    Cursor cursor = null;
                    int storedCount;
                    try {
                        cursor = readableDatabase.query(eventDao.tableName, null, null, null, null, null, null);
                        storedCount = cursor.getCount();
                    } catch (Exception | Error ex) {
                        ex.printStackTrace();
                        storedCount = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    reporter.eventStore.pendingCount = new AtomicInteger(storedCount);

                    reporter.pipeline = new EventUploader(reporter, reporter.eventStore);
                    EventUploader pipeline = reporter.pipeline;
                    Context pipelineContext = reporter.context;
                    synchronized (pipeline) {
                        if (pipeline.started) {
                            Log.d(EventUploader.TAG, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));
                        } else {
                            Log.d(EventUploader.TAG, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{-106, -90}));
                            pipeline.started = true;
                            pipeline.context = pipelineContext.getApplicationContext();
                            pipeline.handler.sendEmptyMessage(1);
                        }
                    }

                    reporter.enabled = true;
                }
            }
        }

        // Report the event unless it is blacklisted
        AdEventReporter eventFilter = new AdEventReporter();
        String eventName = AdEventReporter.eventName;
        if (!eventFilter.isBlacklisted(eventName)) {
            JSONObject launchReport = new JSONObject();
            try {
                launchReport.put(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), eventName);
                launchReport.put(StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), System.currentTimeMillis());
                ConfigManager.getInstance().callback.track(launchReport);
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }

        // Install the crash handler unless filtered out by the config
        String currentPackage = StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{});
        JSONArray blockedApps = getJsonArrayValue();
        boolean isFiltered = false;
        for (int i = 0; i < blockedApps.length(); i++) {
            try {
                if (currentPackage.equalsIgnoreCase(blockedApps.getString(i))) {
                    isFiltered = true;
                    break;
                }
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
        if (!isFiltered) {
            if (CrashReporter.instance == null) {
                synchronized (CrashReporter.class) {
                    if (CrashReporter.instance == null) {
                        CrashReporter.instance = new CrashReporter();
                    }
                }
            }
            CrashReporter crashHandler = CrashReporter.instance;
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    public static boolean isConfigExpired(Context context) {
        try {
            String key = StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{});
            long lastTime = PrefsStore.getInstance().getLong(context, key);
            long expiryMs = getFiveMinuteInterval();
            if (expiryMs <= 300000) expiryMs = 300000L;
            boolean result = (System.currentTimeMillis() - lastTime) > expiryMs;
            LogUtil.iv(
                    StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}),
                    StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}) + result
            );
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public static void uploadInstalledAppList(Context context) {
        try {
            String listKey = StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{-110, 85});
            JSONArray jSONArray = getValue(listKey, new JSONArray());
            if (jSONArray == null || jSONArray.length() <= 0) return;

            boolean hasListChanged = false;
            StringBuilder payloadBuilder = new StringBuilder();

            for (int i = 0; i < jSONArray.length(); i++) {
                String pkg = jSONArray.getString(i);
                payloadBuilder.append(pkg)
                        .append(StringFogHolder.StringDecoder.decrypt(new byte[]{97}, new byte[]{}));
            }
            String payload = payloadBuilder.toString();

            if (!TextUtils.isEmpty(payload)) {
                String cachedList = PrefsStore.getInstance().getString(context, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}));
                if (!payload.equals(cachedList)) {
                    PrefsStore.getInstance().putString(context, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), payload);
                    hasListChanged = true;
                }
            }

            boolean isDue = false;
            if ((System.currentTimeMillis() - PrefsStore.getInstance().getLong(context, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}))) > 86400000) {
                isDue = true;
            }

            if (hasListChanged || isDue) {
                StringBuilder installedBuilder = new StringBuilder();
                for (int i = 0; i < jSONArray.length(); i++) {
                    String pkg = jSONArray.getString(i);
                    if (DeviceUtils.isPackageInstalled(context, pkg)) {
                        installedBuilder.append(pkg)
                                .append(StringFogHolder.StringDecoder.decrypt(new byte[]{54}, new byte[]{13, 29}));
                    }
                }
                String toUpload = installedBuilder.toString();
                PrefsStore.getInstance().putLong(context, StringFogHolder.StringDecoder.decrypt(new byte[0], new byte[]{}), System.currentTimeMillis());
                if (!TextUtils.isEmpty(toUpload)) {
                    PrefsStore.getInstance().putString(context, installedAppsKey, toUpload);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static {
        byte[] bArr = {};
        StringFogImpl stringFogImpl = StringFogHolder.StringDecoder;
        tagKey = stringFogImpl.decrypt(bArr, new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        fileName = stringFogImpl.decrypt(new byte[0], new byte[]{});
        dirName = stringFogImpl.decrypt(new byte[0], new byte[]{});
        cipherKey = stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
        defaultString = stringFogImpl.decrypt(new byte[0], new byte[]{});
        fallbackString = stringFogImpl.decrypt(new byte[0], new byte[]{});
        defaultUploadUrl = stringFogImpl.decrypt(new byte[0], new byte[]{});
        stringFogImpl.decrypt(new byte[0], new byte[]{});
    }
}
