package com.tornerel.tax.report;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.http2.RequestSender;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class ReportRetryCallback implements RequestSender.RequestCallback {
    public final String requestId;
    public final Context context;
    public final String reportData;
    public final JSONObject payload;
    public final long startTime;
    public final String extra;

    public ReportRetryCallback(String requestId, Context context, String reportData, JSONObject payload, long startTime, String extra) {
        this.requestId = requestId;
        this.context = context;
        this.reportData = reportData;
        this.payload = payload;
        this.startTime = startTime;
        this.extra = extra;
    }

    @Override
    public void onResult(int code, String message, String dspResponse) {
        StringFogImpl stringFog = StringFogHolder.impl;
        if (code >= 200 && code < 400) {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), requestId + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message);
            ReportCache.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), requestId + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message + stringFog.decrypt(new byte[]{}, new byte[]{}) + reportData);
            if (context != null) {
                ReportCache.getInstance(context).upload(payload.toString());
            } else {
                ReportCache.getInstance(TorneRelAds.getContext()).upload(payload.toString());
            }
        }
        new AdEventReporter().reportLoad(reportData, code, message, dspResponse, startTime, extra);
    }
}
