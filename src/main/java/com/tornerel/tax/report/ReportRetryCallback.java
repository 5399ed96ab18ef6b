/*
 * Handles the answer to a report that is being sent again from the cache, and passes every outcome
 * on to AdEventReporter. A code from 200 to 399 is logged and ReportCache.scheduleRetry is called.
 * Any other code is logged with the URL, and the payload is saved back to ReportCache unchanged,
 * with no extra fields. After either branch, reportLoad receives the URL, code, message, body,
 * request time and event name.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.http2.RequestSender;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class ReportRetryCallback implements RequestSender.RequestCallback {
    public final String logHead;
    public final Context context;
    public final String url;
    public final JSONObject payload;
    /**
     * This class never reads requestTime itself; it is passed to reportLoad together with
     * eventName.
     */
    public final long requestTime;
    public final String eventName;

    public ReportRetryCallback(String logHead, Context context, String url, JSONObject payload, long requestTime, String eventName) {
        this.logHead = logHead;
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.requestTime = requestTime;
        this.eventName = eventName;
    }

    @Override
    public void onResult(int code, String message, String body) {
        StringFogImpl stringFog = StringFogHolder.impl;
        if (code >= 200 && code < 400) {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), logHead + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message);
            ReportCache.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), logHead + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message + stringFog.decrypt(new byte[]{}, new byte[]{}) + url);
            // With a null Context the TorneRelAds context is used, so the payload stays queued for
            // another attempt.
            if (context != null) {
                ReportCache.getInstance(context).save(payload.toString());
            } else {
                ReportCache.getInstance(TorneRelAds.getContext()).save(payload.toString());
            }
        }
        // Runs after both branches, so every answer is reported once, whether it succeeded or
        // failed.
        new AdEventReporter().reportLoad(url, code, message, body, requestTime, eventName);
    }
}
