package com.tornerel.tax.api;

/** Why an ad failed: a code and a message. */
public class TorneRelAdError {

  /** The ad answer held no ad that could be read (no fill). */
  public static final int CODE_PARSE = 1001;
  public static final int CODE_INTERNAL = 1002;
  public static final int CODE_DOWNLOAD = 1003;

  private final int code;
  private final String message;

  public TorneRelAdError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public static TorneRelAdError parseError(String message) {
    return new TorneRelAdError(CODE_PARSE, message);
  }

  public static TorneRelAdError internalError(String message) {
    return new TorneRelAdError(CODE_INTERNAL, message);
  }

  public static TorneRelAdError downloadError(String message) {
    return new TorneRelAdError(CODE_DOWNLOAD, message);
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return "TorneRelAdError{code=" + code + ", message=" + message + "}";
  }
}
