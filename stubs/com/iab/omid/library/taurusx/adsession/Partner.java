// Stand-in for the Open Measurement (OM) SDK's Partner: the integration partner's name and version.
package com.iab.omid.library.taurusx.adsession;

import android.util.Log;

public final class Partner {

  private final String name;
  private final String version;

  private Partner(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public static Partner createPartner(String name, String version) {
    Log.i("OMID", "createPartner " + name + " " + version);
    return new Partner(name, version);
  }

  @Override
  public String toString() {
    return name + "/" + version;
  }
}
