// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: defaults read from an xml resource
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>). No Remote Config server is reachable
// here, so a fetch always fails and nothing fetched is ever activated: the active values are the
// defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {

  private static final String TAG = "FirebaseRemoteConfig";
  private static FirebaseRemoteConfig instance;

  private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
  private final Map<String, String> defaults = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
    settings = configSettings;
    Log.i(TAG, "setConfigSettingsAsync " + settings);
    return Task.forResult(null);
  }

  public Task<Void> setDefaultsAsync(int resourceId) {
    // The real Remote Config takes its Context from the default FirebaseApp; this stub fails the
    // task unless FirebaseAnalytics.getInstance has been called first.
    Context context = FirebaseAnalytics.getAppContext();
    if (context == null) {
      return Task.forException(new IllegalStateException("no Context: FirebaseAnalytics.getInstance was not called"));
    }
    Map<String, String> read = new HashMap<>();
    // This stub parses the xml on the calling thread before it returns, whereas the real call does
    // this work in the background.
    try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
      String key = null;
      String value = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          if ("entry".equals(parser.getName())) {
            key = null;
            value = null;
          } else if ("key".equals(parser.getName())) {
            key = parser.nextText();
          } else if ("value".equals(parser.getName())) {
            value = parser.nextText();
          }
        } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
          read.put(key, value == null ? "" : value);
        }
      }
    } catch (Exception e) {
      Log.w(TAG, "setDefaultsAsync: cannot read xml resource " + resourceId + ": " + e);
      return Task.forException(e);
    }
    synchronized (this) {
      defaults.clear();
      defaults.putAll(read);
    }
    Log.i(TAG, "setDefaultsAsync " + read);
    return Task.forResult(null);
  }

  /** Nothing is ever fetched here, so there is nothing new to activate. */
  public Task<Boolean> activate() {
    Log.i(TAG, "activate: no fetched values");
    return Task.forResult(false);
  }

  public Task<Boolean> fetchAndActivate() {
    Log.i(TAG, "fetchAndActivate: no Remote Config server reachable, active values stay");
    return Task.forException(new Exception("Remote Config fetch failed: no server reachable"));
  }

  public synchronized Map<String, String> getAll() {
    return new HashMap<>(defaults);
  }

  public synchronized String getString(String key) {
    String value = defaults.get(key);
    return value == null ? "" : value;
  }
}
