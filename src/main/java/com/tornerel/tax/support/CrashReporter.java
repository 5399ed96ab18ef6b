/*
 * Turns an uncaught exception into a JSON event for the tracking callback held by ConfigManager,
 * then passes the crash on. The report string is the thread name, a separator string and the
 * message, followed by one separated entry per stack frame. The handler that was the default when
 * the instance was built is called last, so the platform's usual crash handling still runs after
 * tracking.
 */
package com.tornerel.tax.support;

import androidx.annotation.NonNull;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Read when the instance is constructed, so it holds whichever handler was the default at that
     * moment; installing this object as the default later does not change it.
     */
    public Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    public static CrashReporter instance;

    public CrashReporter() {
    }

    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
        if (throwable != null) {
            String message = throwable.getMessage();
            String report = thread.getName() + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + message;
            StackTraceElement[] stackTrace;
            int length;
            int index;
            StackTraceElement element;
            // prefer the cause's stack trace when there is one
            if (throwable.getCause() != null) {
                // Only the direct cause's frames are appended, not the outer throwable's; with a
                // longer chain of causes, deeper levels are not included.
                stackTrace = throwable.getCause().getStackTrace();
                length = stackTrace.length;

                for(index = 0; index < length; ++index) {
                    element = stackTrace[index];
                    report = report + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + element.toString();
                }
            } else {
                stackTrace = throwable.getStackTrace();
                length = stackTrace.length;

                for(index = 0; index < length; ++index) {
                    element = stackTrace[index];
                    report = report + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + element.toString();
                }
            }

            JSONObject json = new JSONObject();

            // Any failure while building the JSON or inside track is swallowed, including a null
            // callback, so the default handler below is still reached.
            try {
                json.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
                json.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), report);
                json.put(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
                ConfigManager.getInstance().callback.track(json);
            } catch (Exception e) {

            }
        }

        // Null when no default handler existed at construction; in that case nothing further runs
        // after tracking.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
        }

    }
}
