/*
 * Wraps android.util.Log so every message goes out under the single tag TorneRel, with the
 * caller's tag put at the front of the text. For example, d("Net", "ok") logs "Net ok" at debug
 * level, and iv logs at info level.
 */
package com.tornerel.tax.log;

import android.util.Log;

public final class LogUtil {

  private static final String TAG = "TorneRel";

  private LogUtil() {
  }

  public static void d(String tag, String msg) {
    Log.d(TAG, tag + " " + msg);
  }

  public static void v(String tag, String msg) {
    Log.v(TAG, tag + " " + msg);
  }

  public static void iv(String tag, String msg) {
    Log.i(TAG, tag + " " + msg);
  }

  public static void e(String tag, String msg) {
    Log.e(TAG, tag + " " + msg);
  }

  /** The class and method that called the logging code, as "Class.method". */
  public static String getCallClassAndMethod() {
    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    // Takes the frame at index 3 when the trace has more than three frames and the last frame
    // otherwise, so a short trace never goes out of bounds.
    StackTraceElement caller = trace.length > 3 ? trace[3] : trace[trace.length - 1];
    return caller.getClassName() + "." + caller.getMethodName();
  }
}
