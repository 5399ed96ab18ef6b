// Stand-in for the ThinkingData analytics SDK's TDAnalytics: keeps a distinct id, super and user
// properties, and POSTs each event / user operation as JSON to the configured server URL.
package cn.thinkingdata.analytics;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class TDAnalytics {

  private static final String TAG = "TDAnalytics";

  /**
   * Every event is posted at once on this one background thread, with no local queue, batching or
   * retry; the real SDK stores events and sends them in batches, so here a failed send is only
   * logged and the event is lost.
   */
  private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "TDAnalytics-send");
    t.setDaemon(true);
    return t;
  });

  private static TDConfig config;
  private static String distinctId;
  private static final JSONObject superProperties = new JSONObject();
  private static final JSONObject userProperties = new JSONObject();
  private static boolean logEnabled;

  public static synchronized void init(TDConfig tdConfig) {
    config = tdConfig;
    if (distinctId == null) {
      // The id is a fresh random UUID in each process and is never saved, unlike the real SDK,
      // which keeps the distinct id across launches.
      distinctId = UUID.randomUUID().toString();
    }
    Log.i(TAG, "init appId=" + tdConfig.appId + " serverUrl=" + tdConfig.serverUrl
        + " distinctId=" + distinctId);
  }

  public static synchronized String getDistinctId() {
    Log.i(TAG, "getDistinctId: " + distinctId);
    return distinctId;
  }

  /**
   * This stub only logs the flags and tracks no automatic events, unlike the real SDK, which sends
   * events such as app start and end once they are enabled.
   */
  public static synchronized void enableAutoTrack(int types) {
    Log.i(TAG, "enableAutoTrack " + types);
  }

  /**
   * This stub only logs the flags and shares nothing with other SDKs, unlike the real SDK.
   */
  public static synchronized void enableThirdPartySharing(int types) {
    Log.i(TAG, "enableThirdPartySharing " + types);
  }

  public static synchronized void enableLog(boolean enable) {
    logEnabled = enable;
    Log.i(TAG, "enableLog " + enable);
  }

  public static synchronized void setSuperProperties(JSONObject properties) {
    Log.i(TAG, "setSuperProperties " + properties);
    copyInto(properties, superProperties);
  }

  public static void track(String eventName) {
    track(eventName, null);
  }

  public static synchronized void track(String eventName, JSONObject properties) {
    Log.i(TAG, "track " + eventName + " " + properties);
    JSONObject merged = new JSONObject();
    copyInto(superProperties, merged);
    copyInto(properties, merged);
    deliver("track", eventName, merged);
  }

  public static synchronized void userSet(JSONObject properties) {
    Log.i(TAG, "userSet " + properties);
    copyInto(properties, userProperties);
    deliver("user_set", null, properties);
  }

  public static synchronized void userUnset(String property) {
    Log.i(TAG, "userUnset " + property);
    userProperties.remove(property);
    JSONObject unset = new JSONObject();
    try {
      unset.put(property, 0);
    } catch (JSONException e) {
      Log.w(TAG, "userUnset: " + e);
      return;
    }
    deliver("user_unset", null, unset);
  }

  public static synchronized void userAdd(JSONObject properties) {
    Log.i(TAG, "userAdd " + properties);
    JSONObject added = new JSONObject();
    if (properties != null) {
      for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
        String key = it.next();
        Object value = properties.opt(key);
        if (!(value instanceof Number)) {
          Log.w(TAG, "userAdd: " + key + " is not a number, ignored");
          continue;
        }
        Object old = userProperties.opt(key);
        Number sum = (old instanceof Number) ? add((Number) old, (Number) value) : (Number) value;
        try {
          userProperties.put(key, sum);
          added.put(key, value);
        } catch (JSONException e) {
          Log.w(TAG, "userAdd: " + e);
        }
      }
    }
    deliver("user_add", null, added);
  }

  public static synchronized void userSetOnce(JSONObject properties) {
    Log.i(TAG, "userSetOnce " + properties);
    if (properties != null) {
      for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
        String key = it.next();
        if (!userProperties.has(key)) {
          try {
            userProperties.put(key, properties.opt(key));
          } catch (JSONException e) {
            Log.w(TAG, "userSetOnce: " + e);
          }
        }
      }
    }
    deliver("user_setOnce", null, properties);
  }

  private static Number add(Number a, Number b) {
    boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
    return whole ? (Number) (a.longValue() + b.longValue()) : (Number) (a.doubleValue() + b.doubleValue());
  }

  private static void copyInto(JSONObject from, JSONObject to) {
    if (from == null) {
      return;
    }
    for (Iterator<String> it = from.keys(); it.hasNext(); ) {
      String key = it.next();
      try {
        to.put(key, from.opt(key));
      } catch (JSONException e) {
        Log.w(TAG, "property " + key + ": " + e);
      }
    }
  }

  private static void deliver(String type, String eventName, JSONObject properties) {
    if (config == null) {
      Log.w(TAG, type + " dropped: init has not been called");
      return;
    }
    final String body;
    try {
      JSONObject data = new JSONObject();
      data.put("#app_id", config.appId);
      data.put("#type", type);
      if (eventName != null) {
        data.put("#event_name", eventName);
      }
      data.put("#distinct_id", distinctId);
      data.put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
      data.put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
      body = data.toString();
    } catch (JSONException e) {
      Log.w(TAG, type + " dropped: " + e);
      return;
    }
    final String serverUrl = config.serverUrl;
    final boolean verbose = logEnabled;
    SENDER.execute(() -> post(serverUrl, body, verbose));
  }

  private static void post(String serverUrl, String body, boolean verbose) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(serverUrl).openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(bytes);
      }
      int code = conn.getResponseCode();
      InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
      if (in != null) {
        in.close();
      }
      Log.i(TAG, "sent to " + serverUrl + ": HTTP " + code + (verbose ? " " + body : ""));
    } catch (Exception e) {
      Log.w(TAG, "send to " + serverUrl + " failed: " + e + (verbose ? " " + body : ""));
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
