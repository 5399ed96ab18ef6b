// Stand-in for the Open Measurement (OM) SDK's media Position (where the video ad plays).
package com.iab.omid.library.taurusx.adsession.media;

public enum Position {
  STANDALONE
}
