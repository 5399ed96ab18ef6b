// Stand-in for the AppsFlyer SDK's AppsFlyerLib: a single instance that keeps the customer user id.
package com.appsflyer;

import android.util.Log;

public class AppsFlyerLib {

  private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

  private String customerUserId;

  public static AppsFlyerLib getInstance() {
    return INSTANCE;
  }

  public synchronized void setCustomerUserId(String id) {
    customerUserId = id;
    Log.i("AppsFlyerLib", "setCustomerUserId " + customerUserId);
  }
}
