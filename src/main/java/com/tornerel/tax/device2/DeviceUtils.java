/*
 * Stateless static probes that the event upload reads. They report install time, ABIs, operator
 * code, SIM count, proxy and VPN use, emulator, root, hook and debugging signals, the bluetooth
 * name, sensors, the signing hash and the stored app list. Many probes catch their own failures
 * and return 0, "", false or null instead of throwing. Every call reads the system again, and
 * nothing is cached.
 */
package com.tornerel.tax.device2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.support.PrefsStore;
import com.tornerel.tax.support.ViewUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device facts and integrity checks for the event upload. */
public class DeviceUtils {
    public static String cachedSettingsId;
    public static final String TAG = "DeviceUtils";

    /**
     * Any one of these paths existing counts as root.
     */
    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};
    /**
     * Package names checked one by one through isPackageInstalled. The first one found ends the
     * search.
     */
    public static final String[] ROOT_AND_HOOK_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "de.robv.android.xposed.installer", "com.saurik.substrate"};

    public static long getFirstInstallTime(Context context) {
        try {
            // Returns 0 on failure, so 0 means the time is unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getSupportedAbis() {
        // Listed in the device's order of preference, for example "arm64-v8a,armeabi-v7a,armeabi".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /** MCC+MNC of the registered network. */
    public static String getNetworkOperatorInfo(Context context) {
        try {
            // MCC followed by MNC digits, for example "310260" for MCC 310 and MNC 260. It is
            // empty when not registered, and "" on failure.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    /** A hooking framework is loaded in this process. */
    public static boolean isHookFrameworkLoaded() {
        try {
            // Looks the class up by name in this process. Any Throwable, including a linkage
            // error, counts as not loaded.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** USB debugging is on or a debugger is attached. */
    public static boolean isDebuggingEnabled(Context context) {
        // True when the global ADB setting is 1, or when a debugger is attached at this moment.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1
                || Debug.isDebuggerConnected();
    }

    public static int getActiveSimCount(Context context) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return sm.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            // no READ_PHONE_STATE: fall back to the default SIM's state
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The fallback sees only the default SIM, so it returns 0 or 1 even on a dual-SIM
                // device.
                return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    public static boolean isProxyEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ProxyInfo proxy = cm.getDefaultProxy();
            // A system default proxy with a non-empty host counts. Otherwise the http.proxyHost
            // system property is checked.
            if (proxy != null && !TextUtils.isEmpty(proxy.getHost())) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static boolean isVpnActive() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                // Only interfaces that are up count. Names such as "tun0", "ppp0" or "pptp0"
                // match.
                if (nif.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isMockLocationEnabled(Context context) {
        // Only the exact string "1" counts; null, "0" or any other value give false.
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static boolean isEmulator(Context context) {
        String fingerprint = Build.FINGERPRINT;
        // A match on any one build property returns true without consulting telephony.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion")) {
            return true;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Otherwise an operator name of exactly "Android" is treated as a sign of an emulator.
            return "Android".equals(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRootedDevice() {
        // test-keys in the build tags means the system image was signed with test keys.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only checks that the file exists; nothing is executed.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A root manager or hooking framework app is installed. */
    public static boolean hasRootOrHookApp(Context context) {
        for (String pkg : ROOT_AND_HOOK_APPS) {
            if (isPackageInstalled(context, pkg)) {
                return true;
            }
        }
        return false;
    }

    public static String getBluetoothName(Context context) {
        try {
            // Reads the raw "bluetooth_name" secure setting, which can be null.
            return Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasSensors(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service gives false, and a single sensor of any type gives true.
        return sm != null && !sm.getSensorList(Sensor.TYPE_ALL).isEmpty();
    }

    /** Hash of the app's signing certificate. */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed, through ViewUtils. There is "" when there is no
            // signature or on failure.
            return signatures == null || signatures.length == 0 ? "" : ViewUtils.hashBytesToHex(signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /** The installed apps of the configured list, as RemoteConfig.uploadInstalledAppList stored them. */
    public static String getInstalledAppList(Context context) {
        // Reads the stored string and does not query the package manager.
        return PrefsStore.getInstance().getString(context, RemoteConfig.installedAppsKey);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only basic info. A missing package throws, and any exception counts as
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
