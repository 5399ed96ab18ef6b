/*
 * Sends ad tracking and event reports over HTTP and logs each outcome. reportUrl and reportUrls
 * fire one request per URL, while reportEvent and reportEventWithExtras post a JSON body built
 * from a ConfigResponse; each first checks that the lowercased URL starts with one of two decoded
 * prefixes and otherwise logs and stops. In reportUrl, a failed request stores its parameters in
 * ReportCache and a successful one calls scheduleRetry on that cache. buildParamsJson and toJson
 * build JSON fragments, and postLog sends a single log entry through ApiClient with device
 * parameters from AdSessionFactory.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.request.model.RequestBuilder.DeviceParams;
import com.tornerel.tax.http2.ApiClient;
import com.tornerel.tax.http2.RequestSender;
import com.tornerel.tax.http2.RequestSpec;
import com.tornerel.tax.http2.HttpClient;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Decoded log tag shared by most log calls here; the response-callback logs decode their own
     * tag instead of using this one.
     */
    public static final String TAG = StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{-72, 98});

    /**
     * Sends a single URL and reports the result to callback; when the method returns early on an
     * empty or rejected URL, callback is never invoked.
     */
    public static void reportUrl(final Context context, String url, final String eventName, final ReportListener callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Prefix put before every log line so output can be matched to the event; it is empty when
        // eventName is empty or null.
        final String logHead = !TextUtils.isEmpty(eventName) ?
                StringFogHolder.StringDecoder.decrypt(new byte[]{-53}, new byte[]{}) + eventName + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) : "";
        // The URL is lowercased only for this test, so a mixed-case scheme still matches, while
        // the original URL is what gets sent and stored.
        if (url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})) || url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
        } else {
            LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
            // A URL matching neither prefix is dropped after logging, with no request, cache entry
            // or callback.
            return;
        }

        // These parameters are only used if the request fails, where they become the cached
        // record; a JSONException just leaves the object partly filled.
        final JSONObject params = new JSONObject();
        // Captured before sending so reportLoad receives the time the request started, not the
        // time the answer came back.
        final long requestTime = System.currentTimeMillis();
        try {
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), url);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), requestTime);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.send(url, 2, null, new RequestSender.RequestCallback() {
            @Override
            public void onResult(int code, String message, String body) {
                // Any status from 200 to 399 counts as success, so redirects pass; everything
                // else, including codes below 200, takes the failure path.
                if (code >= 200 && code < 400) {
                    LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + code + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + message);
                    ReportCache.getInstance(context).scheduleRetry();
                    // Success and failure both pass fixed values (an empty message, or 0 and an
                    // empty message), so the listener cannot see the real HTTP code.
                    callback.onSuccess("");
                } else {
                    LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + code
                            + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + message + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
                    // Keep the failed report so it can be sent again later
                    if (context != null) {
                        // Stores the JSON text of the parameters built above; when context is
                        // null, the app-wide context from TorneRelAds is used to reach the cache
                        // instead.
                        ReportCache.getInstance(context).save(params.toString());
                    } else {
                        ReportCache.getInstance(TorneRelAds.getContext()).save(params.toString());
                    }
                    // The listener is told of failure only after the record has been cached.
                    callback.onFailure(0, "");
                }
                // Runs after both branches, so every finished request is also passed to
                // AdEventReporter with its code, body and start time.
                new AdEventReporter().reportLoad(url, code, message, body, requestTime, eventName);
            }
        });
    }

    /**
     * Batch form of reportUrl with no listener; results and retries are handled by
     * ReportRetryCallback.
     */
    public static void reportUrls(final Context context, List<String> urls, final String eventName) {
        if (urls == null) {
            return;
        }

        // Each URL is validated and sent on its own, so an empty or rejected entry only skips
        // itself and the loop moves on to the rest.
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            String logHead = !TextUtils.isEmpty(eventName) ?
                    StringFogHolder.StringDecoder.decrypt(new byte[]{99}, new byte[]{}) + eventName + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) : "";
            if (url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})) ||
                    url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
                LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + eventName + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
            } else {
                LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
                continue;
            }

            // A new object and timestamp per iteration keep each callback bound to its own URL's
            // data rather than to the last one built.
            final JSONObject params = new JSONObject();
            final long requestTime = System.currentTimeMillis();
            try {
                params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), url);
                params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), requestTime);
                params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), eventName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestSender.send(url, 2, null, new ReportRetryCallback(logHead, context, url, params, requestTime, eventName));
        }
    }

    /**
     * Posts a JSON event body for an ad; a null response or empty URL returns before anything is
     * logged or sent.
     */
    public static void reportEvent(final Context context, final String url, final String eventName, long price, ConfigResponse response) {
        if (TextUtils.isEmpty(url) || response == null) {
            return;
        }
        String logHead = !TextUtils.isEmpty(eventName) ?
                StringFogHolder.StringDecoder.decrypt(new byte[]{-73}, new byte[]{}) + eventName + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) : "";
        if (url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})) ||
                url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + eventName + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
        } else {
            LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), response.adName);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), response.format);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), response.requestId);
            // With an empty payload, this holds only the price when price is above 0; for price 0
            // buildParamsJson returns null, and JSONObject.put with a null value leaves the key
            // out.
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), buildParamsJson(price, ""));
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), eventName);
            // Seconds since the epoch, not milliseconds; for example 12,345 ms becomes 12.
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000);
            //Add key
            if (!TextUtils.isEmpty(ConfigManager.getInstance().key)) {
                params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The parameters go as the request body here, unlike reportUrl, which sends only the URL.
        RequestSender.sendWithBody(url, 2, null, params.toString(), new EventReportCallback(logHead, context, url, params));
    }

    /**
     * Like reportEvent but merges the caller's extras into the body and hands the result to
     * RewardVerifyCallback with callback; the ConfigManager key is not added on this path.
     */
    public static void reportEventWithExtras(final Context context, final String url, final String eventName, long price,
                                             ConfigResponse response, JSONObject extras, final Callback callback) {
        if (TextUtils.isEmpty(url) || response == null) {
            return;
        }
        String logHead = !TextUtils.isEmpty(eventName) ?
                StringFogHolder.StringDecoder.decrypt(new byte[]{18}, new byte[]{}) + eventName + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) : "";
        // Same prefix rule as the other methods, written as a negated test that returns early.
        if (!url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})) &&
                !url.toLowerCase().startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, logHead + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), response.adName);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), response.format);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), response.requestId);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), buildParamsJson(price, ""));
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), eventName);
            params.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000);
            // Copy the caller's extra fields into the report
            Iterator<String> keys = extras.keys();
            // Extras are copied after the standard fields, so an extras key with the same name
            // overwrites that field; if a put throws, the remaining extras are skipped but the
            // request is still sent.
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, extras.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body and callback go to RewardVerifyCallback, which owns the outcome; this method
        // reports nothing itself.
        RequestSender.sendWithBody(url, 2, null, params.toString(), new RewardVerifyCallback(logHead, callback, context, url, params));
    }

    // Returns null when neither a price nor payloads is given
    public static String buildParamsJson(long price, String payloads) {
        try {
            JSONObject result = new JSONObject();
            // Only a positive price is kept: price 150 with an empty payload yields an object with
            // one field, while 0 or a negative value adds nothing.
            if (price > 0) {
                result.put(StringFogHolder.StringDecoder.decrypt(new byte[]{21}, new byte[]{}), price);
            }
            if (!TextUtils.isEmpty(payloads)) {
                result.put(StringFogHolder.StringDecoder.decrypt(new byte[]{-21}, new byte[]{-103, -82}), payloads);
            }
            // Returning null instead of an empty object lets callers drop the field entirely when
            // put is given null.
            return result.length() > 0 ? result.toString() : null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies a ReportInfo's touch-down and touch-up coordinates, click time, width and height into
     * JSON; a null info throws inside the try, is caught, and an empty object comes back.
     */
    public static JSONObject toJson(ReportInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.downX);
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.downY);
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.upX);
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.upY);
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.clickTime);
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.width);
            json.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), info.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posts a single named log entry; the server's answer is only logged, and no result reaches
     * the caller.
     */
    public static void postLog(Context context, final String name, final String label, final String appId, final String token, String sessionKey, String sessionId) {
        RequestSpec request = new RequestSpec(HttpClient.HttpRequest.HttpMethod.POST);
        // The endpoint comes from RemoteConfig, and the headers come from AdSessionFactory.
        request.url = RemoteConfig.getStringOrFallback();
        request.headers = AdSessionFactory.buildHeaders();

        // Device parameters carry the session key and id, and the log payload is attached to them
        // rather than sent as a separate body.
        DeviceParams device = AdSessionFactory.buildDevice(context, sessionKey, sessionId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), name);
            jsonObject.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), label);
            jsonObject.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), appId);
            jsonObject.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), token);
            // The entry is wrapped in a one-element array under a single key of data, which then
            // becomes the device's ext field.
            JSONObject data = new JSONObject();
            JSONArray logs = new JSONArray();
            logs.put(jsonObject);
            data.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), logs);
            // If building the entry throws, ext keeps whatever buildDevice set and the request is
            // still sent.
            device.ext = data;
        } catch (Exception e) {

        }
        request.deviceParams = device;
        request.label = StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{-75, -20});
        // Sends the request through ApiClient instead of RequestSender, so nothing is cached or
        // retried if it fails.
        ApiClient.execute(request, 2, new ApiClient.ResultListener() {
            @Override
            public void onResult(int code, String message, String body) {
                LogUtil.iv(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + code
                        + StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + message);
            }
        });
    }

    /**
     * Declares no methods; reportEventWithExtras only passes it through to RewardVerifyCallback.
     */
    public interface Callback {
    }

    /**
     * Receives the outcome of reportUrl.
     */
    public interface ReportListener {
        void onSuccess(String message);

        void onFailure(int code, String message);
    }
}
