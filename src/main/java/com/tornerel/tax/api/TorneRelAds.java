package com.tornerel.tax.api;

import android.content.Context;

/** The SDK's entry point. */
public class TorneRelAds {

  /** The system property that points the SDK at its server; its default is the address the SDK names. */
  public static final String SERVER_PROPERTY = "tornerel.server";

  private static Context context;

  public static Context getContext() {
    return context;
  }

  /** The ad network's server: ad requests, the SDK config and the verification script. */
  public static String getServerUrl() {
    return System.getProperty(SERVER_PROPERTY, "https://203.0.113.10:8990");
  }
}
