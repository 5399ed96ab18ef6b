/*
 * Handles the server's answer to a reward verification request and tells the ad's reward listener
 * the result. For a code from 200 to 399, the body is parsed as JSON and its "is_valid" flag
 * chooses between onAdReward and onAdRewardFailed; then ReportCache.scheduleRetry is called. For
 * any other code, the listener gets onAdRewardFailed, and the payload gets the URL and one more
 * decoded field before it is cached. A missing listener skips only the reward calls; caching and
 * retry scheduling still happen.
 */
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
    public final String logHead;
    /**
     * Held as EventReporter.Callback but used as a RewardAdapter, so any non-null listener must be
     * a RewardAdapter or the cast throws ClassCastException.
     */
    public final EventReporter.Callback listener;
    public final Context context;
    public final String url;
    public final JSONObject payload;

    public RewardVerifyCallback(String logHead, EventReporter.Callback callback, Context context, String url, JSONObject payload) {
        this.logHead = logHead;
        this.listener = callback;
        this.context = context;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void onResult(int code, String message, String body) {
        StringFogImpl stringFog = StringFogHolder.impl;
        // A 3xx answer also counts as success here, so its body is checked for a reward.
        if (code >= 200 && code < 400) {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), logHead + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message);
            if (listener != null) {
                RewardAdapter adapter = (RewardAdapter) listener;
                // The server's reply tells whether the reward is valid
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // optBoolean gives false when the key is missing, so {"is_valid":true}
                        // calls onAdReward while {} calls onAdRewardFailed.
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
            // Called even when no listener was set.
            ReportCache.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(stringFog.decrypt(new byte[]{}, new byte[]{}), logHead + stringFog.decrypt(new byte[]{}, new byte[]{}) + code + stringFog.decrypt(new byte[]{}, new byte[]{}) + message + stringFog.decrypt(new byte[]{}, new byte[]{}) + url);
            if (listener != null) {
                ((RewardAdapter) listener).helper.rewardListener.onAdRewardFailed();
            }
            // As in the event report path, the URL and a second decoded pair are added before
            // caching; a JSONException is only printed and the save still goes ahead.
            try {
                payload.put(stringFog.decrypt(new byte[]{}, new byte[]{}), url);
                payload.put(stringFog.decrypt(new byte[]{}, new byte[]{}), stringFog.decrypt(new byte[]{}, new byte[]{}));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With a null Context the TorneRelAds context is used.
            if (context != null) {
                ReportCache.getInstance(context).save(payload.toString());
            } else {
                ReportCache.getInstance(TorneRelAds.getContext()).save(payload.toString());
            }
        }
    }
}
