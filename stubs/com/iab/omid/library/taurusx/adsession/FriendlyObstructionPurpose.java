// Stand-in for the Open Measurement (OM) SDK's FriendlyObstructionPurpose (why a view overlays the ad).
package com.iab.omid.library.taurusx.adsession;

public enum FriendlyObstructionPurpose {
  OTHER
}
