// Stand-in for Firebase Analytics' FirebaseAnalytics: one instance per process with a stable
// app-instance id; it also keeps the application context the Remote Config stand-in reads from.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class FirebaseAnalytics {

  private static FirebaseAnalytics instance;

  private final Context context;
  private final String instanceId = UUID.randomUUID().toString().replace("-", "");

  private FirebaseAnalytics(Context context) {
    this.context = context;
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics(context.getApplicationContext());
      Log.i("FirebaseAnalytics", "getInstance: app instance id " + instance.instanceId);
    }
    return instance;
  }

  /** The application context the first getInstance received, or null before that. */
  public static synchronized Context getAppContext() {
    return instance == null ? null : instance.context;
  }

  public String getFirebaseInstanceId() {
    return instanceId;
  }
}
