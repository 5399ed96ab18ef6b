// Stand-in for ironSource mediation's error (com.ironsource.mediationsdk.logger.IronSourceError).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

  private final int code;
  private final String message;

  public IronSourceError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  @Override
  public String toString() {
    return "errorCode:" + code + ", errorMessage:" + message;
  }
}
