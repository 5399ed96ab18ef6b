/*
 * Builds analytics events as JSON objects and hands each to
 * ConfigManager.getInstance().callback.track. Each report method first drops the event if its name
 * is on the RemoteConfig blacklist. It then fills a new JSONObject whose keys come from
 * StringFogHolder.impl.decrypt, adds the current time, and for most events also adds the appId,
 * sessionId and requestId of this instance. A JSONException is rethrown as a RuntimeException. The
 * event name constants are computed once, when the class is initialized.
 */
package com.tornerel.tax.report;

import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.storage.RemoteConfig;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter {

    public static final String eventName   = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });

    // 解密结果未使用
    static {
        // Static initializers run in the order they are written, so these calls happen after
        // eventName is set and before eventOpen.
        StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
        StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
        StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    }

    /**
     * These names are written as each event's name value and are the ones checked against the
     * blacklist by the fixed report methods.
     */
    public static final String eventOpen      = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventIndex      = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventTouch     = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventDuration  = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });

    // 解密结果未使用
    static {
        StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    }

    public static final String eventClose  = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventLoad  = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventKey       = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventTag       = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventLabel       = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });
    public static final String eventError     = StringFogHolder.impl.decrypt(new byte[] { }, new byte[] { });

    /**
     * Each instance gets a new random UUID, so all events from one reporter share a session id and
     * separate reporters get different ones.
     */
    public String sessionId = UUID.randomUUID().toString();
    /**
     * The defaults are empty strings rather than null, so the appId and requestId keys are present
     * in every event that writes them. JSONObject.put with a null value would remove the key
     * instead.
     */
    public String appId = "";

    public String requestId = "";

    // 构造时生成 sessionId
    public AdEventReporter() {
    }

    /**
     * Copies adName into appId and also copies requestId from the config response. A null response
     * gives a reporter with empty appId and requestId.
     */
    public static AdEventReporter fromInfo(ConfigResponse info) {
        if (info != null) {
            return new AdEventReporter(info.adName, info.requestId);
        }
        return new AdEventReporter();
    }

    /**
     * Sends the open event with the time, appId, sessionId and requestId.
     */
    public void reportOpen() {
        if (isBlacklisted(eventOpen)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventOpen);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            // The event is handed over by a direct call on the calling thread.
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            // JSON errors are not reported as events; they leave as an unchecked RuntimeException
            // to the caller.
            throw new RuntimeException(e);
        }
    }


    // 事件名在远程黑名单中（忽略大小写）时返回 true
    public final boolean isBlacklisted(String eventName) {
        // Reads the blacklist again on each call, so a remote change applies to the next event.
        // Matching ignores case, so "Close" matches "close". An empty list lets every event
        // through. A null eventName throws NullPointerException once the list has an entry.
        JSONArray blackList = RemoteConfig.getJsonArrayValue();
        for (int i = 0; i < blackList.length(); i++) {
            try {
                if (eventName.equalsIgnoreCase(blackList.getString(i))) {
                    return true;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * A null argument leaves the empty-string default in place. sessionId is still set by its
     * field initializer.
     */
    public AdEventReporter(String appId, String requestId) {
        if (appId != null) {
            this.appId = appId;
        }
        if (requestId != null) {
            this.requestId = requestId;
        }
    }

    // 以 adSource 作为事件名上报，并附带自 startTime 起的耗时
    public void reportLoadResult(String adSource, int errorCode, String requestId, long startTime) {
        // The blacklist check uses the caller's adSource rather than a fixed constant, so each ad
        // source can be filtered on its own.
        if (isBlacklisted(adSource)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), adSource);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            // The requestId argument is written here, and the instance's own requestId is written
            // below under a separate key.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), errorCode);
            // Gives elapsed milliseconds: a startTime 1000 ms before now gives 1000. startTime
            // must come from System.currentTimeMillis for the difference to mean elapsed time.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis() - startTime);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), this.requestId);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the index event with the seat number placed between the sessionId and the requestId.
     */
    public void reportIndex(int seat) {
        if (isBlacklisted(eventIndex)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventIndex);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), seat);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public void reportTouch(float touchX, float touchY) {
        if (isBlacklisted(eventTouch)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventTouch);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            // The float coordinates widen to double for JSONObject.put. A NaN or infinite value
            // makes put throw JSONException, which becomes a RuntimeException.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), touchX);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), touchY);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the close event with the same fields as reportOpen.
     */
    public void reportClose() {
        if (isBlacklisted(eventClose)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventClose);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // 不附带 appId、sessionId 和 requestId 字段
    public void reportLoad(String url, int code, String message, String body, long requestTime, String eventName) {
        // Only the fixed eventLoad name is checked against the blacklist. The eventName argument
        // does not affect filtering and is stored as a plain value.
        if (isBlacklisted(eventLoad)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventLoad);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            // url, message and body go in as given. A null in any of them removes that key instead
            // of writing null.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), url);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), code);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), message);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), body);
            // requestTime is written unchanged, with no elapsed time computed here, unlike
            // reportLoadResult.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestTime);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventName);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public void reportDuration(long duration) {
        if (isBlacklisted(eventDuration)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventDuration);
            // Subtracts duration from now to get a start time, then writes now as a second value.
            // For example, duration 3000 at now 10000 gives 7000 and then 10000.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis() - duration);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportError(String errorMessage, boolean isSdkInter) {
        // A null or empty message is dropped before the blacklist lookup, so no blank error event
        // is tracked.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }

        if (isBlacklisted(eventError)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            StringFogImpl stringFog = StringFogHolder.impl;
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), eventError);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), System.currentTimeMillis());
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), appId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), sessionId);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), errorMessage);
            // isSdkInter is written as a JSON boolean next to the message.
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), isSdkInter);
            event.put(stringFog.decrypt(new byte[] { }, new byte[] { }), requestId);
            ConfigManager.getInstance().callback.track(event);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
