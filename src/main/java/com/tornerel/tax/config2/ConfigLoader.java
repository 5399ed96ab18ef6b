package com.tornerel.tax.config2;

import android.content.Context;
import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.support.ConfigReader;
import com.tornerel.tax.identity.config.ConfigEntry;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigLoader {
    public static AtomicBoolean loading = new AtomicBoolean(false);
    public static ConfigEntry cachedConfig = null;

    public static ConfigEntry loadConfig(Context context) {
        ConfigEntry config = null;
        if (context == null) {
            return null;
        }

        // only one caller reads the config at a time
        if (cachedConfig == null && !loading.getAndSet(true)) {
            try {
                config = ConfigReader.readAdvertisingIdInfo(context);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            loading.set(false);
        }

        if (!(config == null || TextUtils.isEmpty(config.id))) {
            StringFogImpl decoder = StringFogHolder.StringDecoder;
            LogUtil.d(decoder.decrypt(new byte[]{}, new byte[]{}),
                    decoder.decrypt(new byte[]{}, new byte[]{}) + config.id
                    + decoder.decrypt(new byte[]{}, new byte[]{}) + config.limitAdTracking);
            cachedConfig = config;
        }
        return cachedConfig;
    }
}
