// Stand-in for ironSource AdQuality (com.ironsource.adqualitysdk.sdk.IronSourceAdQuality), part of
// the ad mediation host: initialize succeeds and tells the config's listener on the main thread.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IronSourceAdQuality {

  private static IronSourceAdQuality instance;

  public static IronSourceAdQuality getInstance() {
    if (instance == null) {
      instance = new IronSourceAdQuality();
    }
    return instance;
  }

  public void initialize(Context context, String appKey, ISAdQualityConfig config) {
    if (config.logLevel != null) {
      Log.i("IronSourceAdQuality", "initialize " + appKey + " testMode=" + config.testMode);
    }
    if (config.initListener != null) {
      new Handler(Looper.getMainLooper()).post(config.initListener::adQualitySdkInitSuccess);
    }
  }
}
