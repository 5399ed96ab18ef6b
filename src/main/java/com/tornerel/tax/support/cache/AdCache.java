package com.tornerel.tax.support.cache;

import com.tornerel.tax.parse.config.ConfigResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands an ad's config to the landing page activity under a fresh id. */
public class AdCache {
    public static final AdCache instance = new AdCache();

    public final Map<String, ConfigResponse> configs = new ConcurrentHashMap<>();

    public static AdCache getInstance() {
        return instance;
    }

    public void put(String uuid, ConfigResponse config) {
        configs.put(uuid, config);
    }

    public ConfigResponse get(String uuid) {
        return uuid == null ? null : configs.get(uuid);
    }
}
