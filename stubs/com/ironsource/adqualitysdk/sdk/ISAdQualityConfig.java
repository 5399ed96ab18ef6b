// Stand-in for ironSource AdQuality's config (com.ironsource.adqualitysdk.sdk.ISAdQualityConfig).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {

  final boolean testMode;
  final ISAdQualityLogLevel logLevel;
  final ISAdQualityInitListener initListener;

  private ISAdQualityConfig(Builder builder) {
    testMode = builder.testMode;
    logLevel = builder.logLevel;
    initListener = builder.initListener;
  }

  public static class Builder {

    private boolean testMode;
    private ISAdQualityLogLevel logLevel;
    private ISAdQualityInitListener initListener;

    public Builder setTestMode(boolean testMode) {
      this.testMode = testMode;
      return this;
    }

    public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
      this.logLevel = logLevel;
      return this;
    }

    public Builder setAdQualityInitListener(ISAdQualityInitListener initListener) {
      this.initListener = initListener;
      return this;
    }

    public ISAdQualityConfig build() {
      return new ISAdQualityConfig(this);
    }
  }
}
