// Stand-in for ironSource AdQuality's log level (com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel).
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityLogLevel {
  INFO
}
