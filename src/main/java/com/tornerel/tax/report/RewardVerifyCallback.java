package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ads.RewardAdapter;
import com.tornerel.tax.http2.RequestSender;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVerifyCallback implements RequestSender.RequestCallback {
    public final String requestId;
    public final EventReporter.Callback listener;
    public final Context context;
    public final String reportData;
    public final JSONObject payload;

    public RewardVerifyCallback(String requestId, EventReporter.Callback callback, Context context, String reportData, JSONObject payload) {
        this.requestId = requestId;
        this.listener = callback;
        this.context = context;
        this.reportData = reportData;
        this.payload = payload;
    }

    @Override
    public void onResult(int code, String message, String dspResponse) {
        StringFogImpl stringFog = StringFogHolder.impl;
        if (code >= 200 && code < 400) {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), requestId + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message);
            if (listener != null) {
                RewardAdapter adapter = (RewardAdapter) listener;
                // The server's reply tells whether the reward is valid
                if (!TextUtils.isEmpty(dspResponse)) {
                    try {
                        JSONObject jsonObject = new JSONObject(dspResponse);
                        boolean isValid = jsonObject.optBoolean("is_valid");
                        if (isValid) {
                            adapter.helper.rewardListener.onAdReward();
                        } else {
                            adapter.helper.rewardListener.onAdRewardFailed();
                        }
                    } catch (JSONException e) {
                        adapter.helper.rewardListener.onAdRewardFailed();
                        e.printStackTrace();
                    }
                } else {
                    adapter.helper.rewardListener.onAdRewardFailed();
                }
            }
            ReportCache.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), requestId + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message + stringFog.decrypt(new byte[]{}, new byte[]{}) + reportData);
            if (listener != null) {
                ((RewardAdapter) listener).helper.rewardListener.onAdRewardFailed();
            }
            try {
                payload.put(stringFog.decrypt(new byte[]{}, new byte[]{}), reportData);
                payload.put(stringFog.decrypt(new byte[]{}, new byte[]{}), stringFog.decrypt(new byte[]{}, new byte[]{}));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (context != null) {
                ReportCache.getInstance(context).upload(payload.toString());
            } else {
                ReportCache.getInstance(TorneRelAds.getContext()).upload(payload.toString());
            }
        }
    }
}
