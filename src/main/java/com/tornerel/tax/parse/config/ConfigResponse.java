/*
 * Turns one JSON object into a ConfigResponse made of three top-level strings, an optional AdUnit
 * read from the same object and a nested ad object, and a Timing. Each Timing part falls back to
 * RemoteConfig defaults for every key the JSON lacks. ConfigResponse.fromJson is the entry point:
 * it fills the AdUnit in place, logs the chosen markup, then calls Timing.fromJson, which parses
 * Limits and then calls Settings.fromJson. Settings.fromJson also writes to ModeFlag, so each
 * parse changes that shared state as a side effect. Every type is a Serializable holder with
 * public mutable fields, so one response can be passed or stored as a whole object graph.
 */
package com.tornerel.tax.parse.config;

import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.util.ModeFlag;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse implements Serializable {
    /**
     * adName, format and requestId stay null when their keys are absent, since each is assigned
     * only inside its own has check.
     */
    public String adName;
    public String format;
    public String requestId;
    /**
     * Null when the JSON lacks the ad-unit key, so callers must check it before use.
     */
    public AdUnit adUnit;
    /**
     * Always set by fromJson, even when no timing keys exist, because Timing.fromJson fills
     * defaults.
     */
    public Timing timing;

    /**
     * The three tracking-URL lists start empty and are only appended to during parsing, so they
     * are non-null after construction unless reassigned. reward and the string fields may still be
     * null.
     */
    public static class AdUnit implements Serializable {
        public String eventUrl;
        public ArrayList<String> firstTrackingUrls = new ArrayList<>();
        public ArrayList<String> clickTrackingUrls = new ArrayList<>();
        public ArrayList<String> secondTrackingUrls = new ArrayList<>();
        public String networkType;
        public String markup;
        public Reward reward;
        public String network;
        public String videoEventUrl;
        public String deepLink;
        public String fallbackDeepLink;
        public String appKey;

        public boolean enabled = false;

        /**
         * Created only when the ad object holds a reward object, and config and rewardName may
         * each still be null inside it.
         */
        public static class Reward implements Serializable {
            public RewardConfig config;
            public String rewardName;

            public static class RewardConfig implements Serializable {
                public String currency;
                /**
                 * 0 when the JSON value is missing or not an integer, because fromJson presets 0
                 * and swallows the getInt failure.
                 */
                public int amount;
            }

        }
    }

    /**
     * Requires a non-null data, since its first step calls data.has. It reads the top-level
     * strings first, then builds an AdUnit only if that key is present, then always attaches a
     * Timing. A single JSON object feeds all three, so timing keys sit beside ad keys rather than
     * inside the ad object.
     */
    public static ConfigResponse fromJson(JSONObject data) {
        ConfigResponse result = new ConfigResponse();
        StringFogImpl stringFog = StringFogHolder.IMPL;
        // optString would return an empty string for a missing key, so the has check keeps an
        // absent field null and tells it apart from an empty value.
        if (data.has(stringFog.decrypt(new byte[]{24}, new byte[]{}))) {
            result.adName = data.optString(stringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(stringFog.decrypt(new byte[]{}, new byte[]{}))) {
            result.format = data.optString(stringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(stringFog.decrypt(new byte[]{}, new byte[]{}))) {
            result.requestId = data.optString(stringFog.decrypt(new byte[]{}, new byte[]{}));
        }

        // Stays null when the ad-unit key is absent, and both the log call and result.adUnit
        // accept that null.
        AdUnit adUnit = null;
        if (data.has(stringFog.decrypt(new byte[]{}, new byte[]{}))) {
            adUnit = new AdUnit();
            adUnit.eventUrl = data.optString(stringFog.decrypt(new byte[]{}, new byte[]{}));
            Double price = data.optDouble(stringFog.decrypt(new byte[]{}, new byte[]{}));
            if (price != null) {
                price.floatValue();
            }
            // Putting an empty object in place of a missing one lets the three lookups below run
            // without a null check on urlsObj.
            JSONObject urlsObj = data.optJSONObject(stringFog.decrypt(new byte[]{}, new byte[]{}));
            if (urlsObj == null) {
                urlsObj = new JSONObject();
            }
            // A list is added only when it is non-null and non-empty. The three lookups fill the
            // first, second and click tracking lists in that order, so swapping them would mix up
            // the URL types.
            List<String> list = AdSessionFactory.toStringList(urlsObj.optJSONArray(stringFog.decrypt(new byte[]{}, new byte[]{})));
            if (list != null && !list.isEmpty()) {
                adUnit.firstTrackingUrls.addAll(list);
            }
            list = AdSessionFactory.toStringList(urlsObj.optJSONArray(stringFog.decrypt(new byte[]{}, new byte[]{})));
            if (list != null && !list.isEmpty()) {
                adUnit.secondTrackingUrls.addAll(list);
            }
            list = AdSessionFactory.toStringList(urlsObj.optJSONArray(stringFog.decrypt(new byte[]{}, new byte[]{})));
            if (list != null && !list.isEmpty()) {
                adUnit.clickTrackingUrls.addAll(list);
            }

            data.optString(stringFog.decrypt(new byte[]{}, new byte[]{}));

            // From here on the nested ad object supplies every field. The lookup may give null,
            // and the result is passed to the helpers as it stands.
            JSONObject adObjLocalRoot = AdSessionFactory.optJsonObject(data, stringFog.decrypt(new byte[]{}, new byte[]{}));
            adUnit.networkType = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            // The first branch whose string equals networkType, ignoring case, decides markup. If
            // none matches, or networkType is null (equalsIgnoreCase returns false for null),
            // markup stays null.
            if (stringFog.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(adUnit.networkType)) {
                adUnit.markup = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            } else if (stringFog.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(adUnit.networkType)) {
                adUnit.markup = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            } else if (stringFog.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(adUnit.networkType)) {
                adUnit.markup = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            }

            // A reward object leads to a Reward even if it holds neither config nor name, so
            // reward non-null does not imply either part is present.
            JSONObject rewardObj = AdSessionFactory.optJsonObject(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            if (rewardObj != null) {
                adUnit.reward = new AdUnit.Reward();
                JSONObject configObj = AdSessionFactory.optJsonObject(rewardObj, stringFog.decrypt(new byte[]{}, new byte[]{}));
                if (configObj != null) {
                    adUnit.reward.config = new AdUnit.Reward.RewardConfig();
                    String currency = AdSessionFactory.optString(configObj, stringFog.decrypt(new byte[]{}, new byte[]{}));
                    // Preset to 0 so that a missing or non-integer value, which makes getInt
                    // throw, leaves amount at 0 rather than failing the whole parse.
                    int amount = 0;
                    try {
                        amount = configObj.getInt(stringFog.decrypt(new byte[]{}, new byte[]{}));
                    } catch (Exception e) {
                    }
                    adUnit.reward.config.currency = currency;
                    adUnit.reward.config.amount = amount;
                }
                // rewardName is kept only when it is a non-empty string, so an empty value leaves
                // the field null.
                String rewardName = AdSessionFactory.optString(rewardObj, stringFog.decrypt(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(rewardName)) {
                    adUnit.reward.rewardName = rewardName;
                }
            }
            // These five fields take whatever the helper returns for the ad object, with no
            // presence check and no fallback.
            adUnit.videoEventUrl = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            adUnit.appKey = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            adUnit.network = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            adUnit.deepLink = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));
            adUnit.fallbackDeepLink = AdSessionFactory.optString(adObjLocalRoot, stringFog.decrypt(new byte[]{}, new byte[]{}));

        }
        // The logged markup is null both when no ad unit was parsed and when no network type
        // matched.
        LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}),
                stringFog.decrypt(new byte[]{}, new byte[]{}) + (adUnit != null ? adUnit.markup : null));
        result.adUnit = adUnit;

        // Timing reads from the top-level data, not from the ad object.
        result.timing = Timing.fromJson(data);
        return result;
    }

    /**
     * Built by fromJson with both limits and settings always non-null on a normal return.
     */
    public static class Timing implements Serializable {
        public Limits limits;
        public Settings settings;

        /**
         * percent holds the source fraction times 100, truncated to an int. minDuration and
         * maxDuration hold the source value divided by 1000 using integer division.
         */
        public static class Limits implements Serializable {
            public int percent;
            public int minDuration;
            public int maxDuration;
        }

        /**
         * Holds one value per settings key. Most fields fall back to a RemoteConfig default when
         * their key is missing; fromJson shows which ones do not.
         */
        public static class Settings implements Serializable {
            public int timeout;
            public int retryDelayMs;
            public float ratio;
            public String region;
            public int priority;
            public long expireTime;
            public long startTime;
            public long endTime;
            public int mode;
            public boolean autoLoad;
            public boolean forceLoad;
            public int retryIntervalMs;
            public boolean cacheable;
            public boolean testMode;
            public boolean enabled;
            public float weight;
            public long lastUpdate;
            public long pollInterval;
            public boolean preload;
            public long durationMs;

            /**
             * Reads one nested settings object from data. When it exists, each field takes its
             * JSON value if the key is present, else a RemoteConfig default. forceLoad,
             * retryIntervalMs, cacheable and testMode have no default there and stay false or 0
             * when absent. When the object is missing, every defaulted field, testMode included,
             * takes its RemoteConfig value, while forceLoad, retryIntervalMs and cacheable stay
             * false or 0.
             */
            public static Settings fromJson(JSONObject data) {
                Settings settings = new Settings();
                JSONObject settingsObj = data.optJSONObject(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                if (settingsObj != null) {
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        // optInt truncates a fractional number toward zero, so 1.9 is stored as 1.
                        settings.timeout = settingsObj.optInt(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.timeout = (int) RemoteConfig.getDefaultTimeout();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.retryDelayMs = settingsObj.optInt(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.retryDelayMs = (int) RemoteConfig.getDefaultRetryDelay();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        // The double is narrowed to float, so a value like 0.1 is held as the
                        // nearest float, not exactly.
                        settings.ratio = (float) settingsObj.optDouble(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.ratio = RemoteConfig.getDefaultRatio();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.region = settingsObj.optString(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.region = RemoteConfig.getDefaultRegion();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.priority = settingsObj.optInt(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.priority = RemoteConfig.getDefaultPriority();
                    }

                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.expireTime = settingsObj.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.expireTime = RemoteConfig.getDefaultExpireTime();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.startTime = settingsObj.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.startTime = RemoteConfig.getDefaultStartTime();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.endTime = settingsObj.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.endTime = RemoteConfig.getSessionTimeoutMillis();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.mode = settingsObj.optInt(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.mode = RemoteConfig.getDefaultMode();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.autoLoad = settingsObj.optBoolean(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.autoLoad = RemoteConfig.getDefaultAutoLoad();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.forceLoad = settingsObj.optBoolean(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.retryIntervalMs = settingsObj.optInt(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.cacheable = settingsObj.optBoolean(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.testMode = settingsObj.optBoolean(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.enabled = settingsObj.optBoolean(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.enabled = RemoteConfig.getDefaultEnabled();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.weight = (float) settingsObj.optDouble(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.weight = RemoteConfig.getDefaultWeight();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.lastUpdate = settingsObj.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.lastUpdate = RemoteConfig.getDefaultLastUpdate();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.pollInterval = settingsObj.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.pollInterval = RemoteConfig.getDefaultPollInterval();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.preload = settingsObj.optBoolean(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.preload = RemoteConfig.getDefaultPreload();
                    }
                    if (settingsObj.has(StringFogHolder.decrypt(new byte[]{}, new byte[]{}))) {
                        settings.durationMs = settingsObj.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        settings.durationMs = RemoteConfig.getDefaultDuration();
                    }
                } else {
                    // Same defaults as the per-key fallbacks above, plus testMode. When a field's
                    // default changes, it must change in both branches.
                    settings.timeout = (int) RemoteConfig.getDefaultTimeout();
                    settings.retryDelayMs = (int) RemoteConfig.getDefaultRetryDelay();
                    settings.ratio = RemoteConfig.getDefaultRatio();
                    settings.region = RemoteConfig.getDefaultRegion();
                    settings.priority = RemoteConfig.getDefaultPriority();

                    settings.expireTime = RemoteConfig.getDefaultExpireTime();
                    settings.startTime = RemoteConfig.getDefaultStartTime();
                    settings.endTime = RemoteConfig.getSessionTimeoutMillis();
                    settings.mode = RemoteConfig.getDefaultMode();
                    settings.autoLoad = RemoteConfig.getDefaultAutoLoad();
                    settings.testMode = RemoteConfig.getDefaultTestMode();
                    settings.enabled = RemoteConfig.getDefaultEnabled();
                    settings.weight = RemoteConfig.getDefaultWeight();
                    settings.lastUpdate = RemoteConfig.getDefaultLastUpdate();
                    settings.pollInterval = RemoteConfig.getDefaultPollInterval();
                    settings.preload = RemoteConfig.getDefaultPreload();
                    settings.durationMs = RemoteConfig.getDefaultDuration();
                }
                // Publish whether mode 2 is active
                ModeFlag.set(settings.mode == 2);
                // The flag is set on every call, even for a Settings built only from defaults,
                // where mode comes from RemoteConfig.
                return settings;
            }
        }

        /**
         * Limits come from an object nested two levels under data. A missing outer or inner object
         * gives defaults for all three limits, while a missing key defaults only that limit.
         * Settings is parsed after limits, so a JSONException in limits stops the parse before
         * settings and before the ModeFlag update.
         */
        public static Timing fromJson(JSONObject data) {
            Timing timing = new Timing();
            Limits limits;
            try {
                limits = new Limits();
                StringFogImpl stringFog = StringFogHolder.IMPL;
                JSONObject limitsObj = data.optJSONObject(stringFog.decrypt(new byte[]{}, new byte[]{}));
                if (limitsObj != null) {
                    limitsObj = limitsObj.optJSONObject(stringFog.decrypt(new byte[]{}, new byte[]{}));
                    if (limitsObj != null) {
                        if (limitsObj.has(stringFog.decrypt(new byte[]{}, new byte[]{}))) {
                            // The double passes through its String form into BigDecimal so the
                            // multiply by 100 is exact in decimal. 0.29 gives 29.00 and then 29,
                            // whereas 0.29 * 100 in double is 28.999999999999996, which would cast
                            // to 28. getDouble throws JSONException for a non-numeric value.
                            limits.percent = (int) (new BigDecimal(String.valueOf(limitsObj.getDouble(stringFog.decrypt(new byte[]{}, new byte[]{})))).multiply(new BigDecimal(String.valueOf(100))).doubleValue());
                        } else {
                            limits.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.getDefaultPercent())).multiply(new BigDecimal(String.valueOf(100))).doubleValue());
                        }
                        if (limitsObj.has(stringFog.decrypt(new byte[]{}, new byte[]{}))) {
                            // Integer division drops the remainder: 2500 becomes 2 and any value
                            // under 1000 becomes 0. optLong gives 0 for a non-numeric value
                            // instead of throwing.
                            limits.minDuration = (int) (limitsObj.optLong(stringFog.decrypt(new byte[]{}, new byte[]{})) / 1000L);
                        } else {
                            limits.minDuration = (int) (RemoteConfig.getDefaultMinDuration() / 1000L);
                        }
                        if (limitsObj.has(stringFog.decrypt(new byte[]{}, new byte[]{}))) {
                            limits.maxDuration = (int) (limitsObj.optLong(stringFog.decrypt(new byte[]{}, new byte[]{})) / 1000L);
                        } else {
                            limits.maxDuration = (int) (RemoteConfig.getDefaultMaxDuration() / 1000L);
                        }
                    } else {
                        limits.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.getDefaultPercent())).multiply(new BigDecimal(String.valueOf(100))).doubleValue());
                        limits.minDuration = (int) (RemoteConfig.getDefaultMinDuration() / 1000L);
                        limits.maxDuration = (int) (RemoteConfig.getDefaultMaxDuration() / 1000L);
                    }
                } else {
                    limits.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.getDefaultPercent())).multiply(new BigDecimal(String.valueOf(100))).doubleValue());
                    limits.minDuration = (int) (RemoteConfig.getDefaultMinDuration() / 1000L);
                    limits.maxDuration = (int) (RemoteConfig.getDefaultMaxDuration() / 1000L);
                }
            } catch (JSONException e) {
                // Wrapping keeps the method free of checked exceptions, and the RuntimeException
                // also leaves ConfigResponse.fromJson, which does not catch it.
                throw new RuntimeException(e);
            }
            timing.limits = limits;

            // Settings reads the same top-level data, so its key sits beside the limits key.
            timing.settings = Settings.fromJson(data);
            return timing;
        }
    }
}
