/*
 * Stateless static helpers shared across the SDK. They read optional JSON values, encrypt and
 * decrypt with AES under an MD5-derived key, read device and network facts, and assemble each
 * request's headers and device block. They also open OMID measurement sessions for web-view
 * creatives. getSessionInfo gathers the device facts into the JSON that buildDevice puts into
 * every request TorneRelAds sends. Nothing here keeps state between calls, so each call reads the
 * device afresh.
 */
package com.tornerel.tax.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.iab.omid.library.taurusx.Omid;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.AdSessionConfiguration;
import com.iab.omid.library.taurusx.adsession.AdSessionContext;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.ImpressionType;
import com.iab.omid.library.taurusx.adsession.Owner;
import com.iab.omid.library.taurusx.adsession.Partner;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.request.model.RequestBuilder;
import com.tornerel.tax.support.DeviceIdProvider;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Static helpers of the SDK: JSON, the config/upload crypto, device facts, request parts and OMID sessions. */
public class AdSessionFactory {

  /**
   * Shared by encrypt and decrypt. PKCS5 padding rounds the output up to whole 16-byte blocks: 20
   * bytes give 32, and exactly 16 bytes also give 32 because a full padding block is added.
   */
  private static final String CIPHER = "AES/ECB/PKCS5Padding";

  // === JSON ===

  public static String optString(JSONObject json, String key) {
    // A null object and a missing key both give "", so callers cannot tell absent from empty.
    return json == null ? "" : json.optString(key);
  }

  public static JSONObject optJsonObject(JSONObject json, String key) {
    // Null when the object is null, or when the key is missing or holds something other than an
    // object.
    return json == null ? null : json.optJSONObject(key);
  }

  public static List<String> toStringList(JSONArray array) {
    // A null array gives null, not an empty list.
    if (array == null) {
      return null;
    }
    List<String> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      list.add(array.optString(i));
    }
    return list;
  }

  // === Crypto: AES with a 128-bit key derived (MD5) from the given bytes, Base64 text ===

  /** 16 bytes derived from the string: an AES-128 key or a CBC IV. */
  public static byte[] md5(String value) throws GeneralSecurityException {
    // The string's bytes come from the platform default charset, which is UTF-8 on Android.
    return MessageDigest.getInstance("MD5").digest(value.getBytes());
  }

  public static SecretKeySpec createKey(byte[] raw) throws GeneralSecurityException {
    // Whatever the input length, hashing it gives exactly 16 bytes, so the key is always AES-128.
    // Passing md5(s) here hashes twice, while decrypt hashes the raw key bytes once.
    return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(raw), "AES");
  }

  public static byte[] encrypt(SecretKeySpec key, byte[] data) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(CIPHER);
    // ECB takes no IV, so only the key is passed.
    cipher.init(Cipher.ENCRYPT_MODE, key);
    return cipher.doFinal(data);
  }

  public static String encode(byte[] data) {
    // NO_WRAP keeps the text on one line, with no line breaks every 76 characters.
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  /** Inverse of encode(encrypt(createKey(key.getBytes()), text.getBytes())). */
  public static String decrypt(String key, String data) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(CIPHER);
    // The text key is hashed once through createKey, so the data must have been encrypted with
    // createKey(key.getBytes()).
    cipher.init(Cipher.DECRYPT_MODE, createKey(key.getBytes()));
    // DEFAULT decoding accepts wrapped or unwrapped Base64. Malformed Base64 throws
    // IllegalArgumentException, and a wrong key usually fails the padding check with a
    // GeneralSecurityException.
    return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
  }

  // === Device facts ===

  public static String getNetworkType(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      // A missing network or one not yet connected gives "none". Any exception, for example a
      // missing network-state permission, gives "unknown".
      if (info == null || !info.isConnected()) {
        return "none";
      }
      switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
          return "wifi";
        case ConnectivityManager.TYPE_MOBILE:
          return "mobile";
        case ConnectivityManager.TYPE_ETHERNET:
          return "ethernet";
        // Types outside Wi-Fi, mobile and Ethernet, such as Bluetooth or VPN, are reported as
        // "other".
        default:
          return "other";
      }
    } catch (Exception e) {
      return "unknown";
    }
  }

  /** Battery charge in percent, -1 when unknown. */
  public static int getBatteryLevel(Context context) {
    try {
      // A null receiver reads the sticky battery broadcast without registering anything. If no
      // broadcast exists, the null intent throws and the method returns -1.
      Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // Scales to percent with integer division. For example, level 45 of scale 50 gives 90, and
      // level 1 of scale 3 gives 33.
      return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    } catch (Exception e) {
      return -1;
    }
  }

  /** "width x height x densityDpi" in pixels. */
  public static String getScreenInfo(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Uses the current orientation's pixels, for example "1080x2340x440" in portrait.
    return metrics.widthPixels + "x" + metrics.heightPixels + "x" + metrics.densityDpi;
  }

  /** "available/total" memory in bytes. */
  public static String getMemoryInfo(Context context) {
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(info);
      // For example "1500000000/4000000000". Any failure returns an empty string, not a number.
      return info.availMem + "/" + info.totalMem;
    } catch (Exception e) {
      return "";
    }
  }

  /** The device's locale and time zone, e.g. "en_US,Europe/Paris". */
  public static String getLocaleTimezone(Context context) {
    return Locale.getDefault().toString() + "," + TimeZone.getDefault().getID();
  }

  public static String getAppVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      return "";
    }
  }

  public static String getDeviceType(Context context) {
    // Masks out the screen-size bits. LARGE and XLARGE count as a tablet, while SMALL, NORMAL and
    // UNDEFINED count as a phone.
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
  }

  public static String getCarrierName(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Usually empty with no SIM or no registered network, and "" on any exception.
      return tm.getNetworkOperatorName();
    } catch (Exception e) {
      return "";
    }
  }

  /** The phone's hardware id when the app may read it (READ_PHONE_STATE, before Android 10), else null. */
  public static String getIdentifier(Context context) {
    try {
      // Checks the permission first, so a refusal returns null without calling getDeviceId. Any
      // later exception also gives null.
      if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
          != PackageManager.PERMISSION_GRANTED) {
        return null;
      }
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return tm.getDeviceId();
    } catch (Exception e) {
      return null;
    }
  }

  /** The app and device facts sent with every request. */
  public static JSONObject getSessionInfo(Context context) {
    // Built fresh for each request, so values such as network type and carrier reflect the moment
    // of the call.
    JSONObject info = new JSONObject();
    try {
      info.put("packageName", context.getPackageName());
      info.put("appVersion", getAppVersion(context));
      info.put("sdkVersion", TorneRelAds.getSdkVersion());
      info.put("os", "android");
      info.put("osVersion", Build.VERSION.RELEASE);
      info.put("make", Build.MANUFACTURER);
      info.put("model", Build.MODEL);
      info.put("deviceType", getDeviceType(context));
      info.put("screen", getScreenInfo(context));
      info.put("network", getNetworkType(context));
      info.put("carrier", getCarrierName(context));
      info.put("locale", getLocaleTimezone(context));
    } catch (JSONException e) {
      // all values are plain
    }
    return info;
  }

  // === Requests ===

  /** The SDK config request, which also carries the stored installed-app list. */
  public static String getConfigUrl(Context context) {
    // Rebuilt from getServerUrl() on every call, so a change to the tornerel.server property
    // affects the next request.
    return TorneRelAds.getServerUrl() + "/config";
  }

  public static Map<String, String> buildHeaders() {
    Map<String, String> headers = new HashMap<>();
    // The only header set; request bodies are sent as UTF-8 JSON.
    headers.put("Content-Type", "application/json; charset=utf-8");
    return headers;
  }

  /** The device part of a request body; the app key and session id travel in its ext. */
  public static RequestBuilder.DeviceParams buildDevice(Context context, String appKey, String sessionId) {
    RequestBuilder.DeviceParams device = new RequestBuilder.DeviceParams();
    // The device id comes from DeviceIdProvider. The session facts are re-read through
    // getSessionInfo on each call.
    device.mDeviceId = DeviceIdProvider.getDeviceId(context);
    device.mSessionInfo = getSessionInfo(context);
    JSONObject ext = new JSONObject();
    try {
      ext.put("appKey", appKey);
      // TorneRelAds passes a random UUID here for each request, so no two requests share a session
      // id.
      ext.put("sessionId", sessionId);
    } catch (JSONException e) {
      // plain values
    }
    device.ext = ext;
    return device;
  }

  // === OMID ===

  /** An OMID session for the creative, or null when OMID is off for the ad. */
  public static AdSession createAdSession(Context context, WebView webView, CreativeType creativeType,
      boolean omidEnabled) {
    // With OMID off for the ad, callers get null and must skip all measurement calls.
    if (!omidEnabled) {
      return null;
    }
    // Activation runs on every session creation, using the application context rather than an
    // activity.
    Omid.activate(context.getApplicationContext());
    Partner partner = Partner.createPartner("ExampleAds", TorneRelAds.getSdkVersion());
    // The impression type is VIEWABLE and the SDK owns impressions. Media events are owned
    // natively for video, but HTML display has no media events, so their owner is NONE.
    AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
        creativeType, ImpressionType.VIEWABLE, Owner.NATIVE,
        creativeType == CreativeType.HTML_DISPLAY ? Owner.NONE : Owner.NATIVE, false);
    // A JavaScript session bound to the ad's web view, with no content URL.
    AdSessionContext sessionContext = AdSessionContext.createJavascriptAdSessionContext(partner, webView, null, "");
    return AdSession.createAdSession(configuration, sessionContext);
  }
}
