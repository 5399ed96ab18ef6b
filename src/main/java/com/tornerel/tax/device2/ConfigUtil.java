package com.tornerel.tax.device2;

import android.content.Context;
import android.content.SharedPreferences;

/** The event pipeline's preferences, usable without a Context once init ran. */
public class ConfigUtil {
    public static final String PREFS_NAME = "tax_events";
    public static ConfigUtil instance;

    public SharedPreferences preferences;

    public static ConfigUtil getInstance() {
        if (instance == null) {
            synchronized (ConfigUtil.class) {
                if (instance == null) {
                    instance = new ConfigUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** The stored long, 0 when absent. */
    public long getLong(String key) {
        try {
            return preferences.getLong(key, 0L);
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The stored value of any type, null when absent. */
    public Object getValue(String key) {
        return preferences == null ? null : preferences.getAll().get(key);
    }
}
