package com.tornerel.tax.support.info;

import android.content.Context;
import android.provider.Settings;

import com.tornerel.tax.config2.ConfigLoader;
import com.tornerel.tax.identity.config.ConfigEntry;

/** The device's ids: advertising id (with its limit-ad-tracking flag) and Android id. */
public class DeviceInfo {

    /** The advertising id (read off the main thread), "" when unavailable. */
    public static String getAdvertisingId(Context context) {
        ConfigEntry entry = ConfigLoader.loadConfig(context);
        return entry == null || entry.id == null ? "" : entry.id;
    }

    /** Whether the user limits ad tracking. */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        ConfigEntry entry = ConfigLoader.loadConfig(context);
        return entry != null && entry.limitAdTracking;
    }

    /** The advertising id already read, without blocking; "" before the first read. */
    public static String getCachedAdvertisingId() {
        ConfigEntry entry = ConfigLoader.cachedConfig;
        return entry == null || entry.id == null ? "" : entry.id;
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
