// Stand-in for Amazon Publisher Services' registration (com.amazon.device.ads.AdRegistration), the
// bidding service's entry point. It records the app key and settings and logs them.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {

  private static final String TAG = "AdRegistration";
  private static AdRegistration instance;

  private final String appKey;

  private AdRegistration(String appKey) {
    this.appKey = appKey;
  }

  public static AdRegistration getInstance(String appKey, Context context) {
    if (instance == null) {
      instance = new AdRegistration(appKey);
      Log.d(TAG, "registered " + instance.appKey);
    }
    return instance;
  }

  public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    Log.d(TAG, "setAdNetworkInfo " + info);
  }

  public static void setMRAIDSupportedVersions(String[] versions) {
    Log.d(TAG, "setMRAIDSupportedVersions " + Arrays.toString(versions));
  }

  public static void setMRAIDPolicy(MRAIDPolicy policy) {
    Log.d(TAG, "setMRAIDPolicy " + policy);
  }
}
