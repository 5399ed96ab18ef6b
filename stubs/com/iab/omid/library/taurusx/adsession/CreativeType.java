// Stand-in for the Open Measurement (OM) SDK's CreativeType (the kind of creative measured).
package com.iab.omid.library.taurusx.adsession;

public enum CreativeType {
  HTML_DISPLAY, NATIVE_DISPLAY, VIDEO
}
