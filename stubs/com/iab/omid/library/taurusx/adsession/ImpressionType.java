// Stand-in for the Open Measurement (OM) SDK's ImpressionType (the impression definition).
package com.iab.omid.library.taurusx.adsession;

public enum ImpressionType {
  VIEWABLE
}
