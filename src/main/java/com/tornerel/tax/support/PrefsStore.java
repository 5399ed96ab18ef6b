/*
 * Wraps SharedPreferences behind a lazily created singleton. String and long values go to the
 * default file named by PREFS_NAME, while the InFile methods take the file name from the caller.
 * Every access runs inside one lock object, so calls through this instance from different threads
 * happen one at a time. Failures are swallowed: writes then do nothing and reads return the empty
 * string or 0. Those are the same values returned for a missing key, so callers cannot tell
 * absence from error.
 */
package com.tornerel.tax.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.tax.StringFogHolder;

public class PrefsStore {
    public Object lock;
    public static final String PREFS_NAME;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile PrefsStore instance;

    public PrefsStore() {
        this.lock = new Object();
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized(PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }

        return instance;
    }

    public void putString(Context context, String key, String value) {
        try {
            synchronized(this.lock) {
                // Using the application context means any Context passed in, an Activity included,
                // reaches the same app-wide preferences file.
                SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putString(key, value);
                // commit writes synchronously on the calling thread while the lock is held, so
                // other calls wait for the disk write to finish.
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

    public String getString(Context context, String key) {
        try {
            synchronized(this.lock) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // A missing key gives the empty string rather than null.
                return prefs.getString(key, "");
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as putString but for any named preferences file; DeviceIdProvider uses it for its own
     * file.
     */
    public void putStringInFile(Context context, String fileName, String key, String value) {
        try {
            synchronized(this.lock) {
                SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
                editor.putString(key, value);
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

    public String getStringFromFile(Context context, String fileName, String key) {
        try {
            synchronized(this.lock) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                return prefs.getString(key, "");
            }
        } catch (Exception e) {
            return "";
        }
    }

    public void putLong(Context context, String key, long value) {
        try {
            synchronized(this.lock) {
                SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putLong(key, value);
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

    public long getLong(Context context, String key) {
        long value;
        try {
            value = 0L;
            synchronized(this.lock) {
                // 0 comes back both for a missing key and for a stored 0; a key holding a non-long
                // value makes getLong throw ClassCastException, which the catch turns into 0.
                value = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, 0L);
            }
        } catch (Exception e) {
            return 0L;
        }
        return value;
    }

    static {
        // Resolved once at class load; every method that uses the default file uses this name.
        PREFS_NAME = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
    }
}
