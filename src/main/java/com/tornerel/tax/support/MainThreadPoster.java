/*
 * Queues runnables on one shared Handler bound to the main looper, so code on any thread can run
 * work on the UI thread, now or delayed.
 */
package com.tornerel.tax.support;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main looper. */
public final class MainThreadPoster {

  public static final Handler handler = new Handler(Looper.getMainLooper());

  private MainThreadPoster() {
  }

  public static void post(Runnable runnable) {
    handler.post(runnable);
  }

  public static void postDelayed(Runnable runnable, long delayMillis) {
    handler.postDelayed(runnable, delayMillis);
  }
}
