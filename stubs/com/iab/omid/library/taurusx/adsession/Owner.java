// Stand-in for the Open Measurement (OM) SDK's Owner (who sends impression / media events).
package com.iab.omid.library.taurusx.adsession;

public enum Owner {
  NATIVE, NONE
}
