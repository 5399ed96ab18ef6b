// Stand-in for the Open Measurement (OM) SDK's Omid entry point: activation only.
package com.iab.omid.library.taurusx;

import android.content.Context;
import android.util.Log;

public final class Omid {

  private static boolean active;

  public static synchronized boolean activate(Context context) {
    active = true;
    Log.i("OMID", "activate");
    return active;
  }
}
