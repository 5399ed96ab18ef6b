// Stand-in for ironSource AdQuality's init error (com.ironsource.adqualitysdk.sdk.ISAdQualityInitError).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityInitError {
}
