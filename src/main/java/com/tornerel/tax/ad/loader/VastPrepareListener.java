/*
 * Receives the VastManager's result for one VastAdLoader and decides whether the ad counts as
 * loaded. On success it reports result code 1 and keeps the VastConfig. When there is no config or
 * no on-disk media file, it reports code 2, but only if a download had started. It then checks
 * strings in the markup and either fails with a download error, or marks the loader downloaded and
 * carries on as loaded. It also sends a tracking event when the video download starts.
 */
package com.tornerel.tax.ad.loader;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VastPrepareListener implements VastManager.VastManagerListener {
    public final VastAdLoader loader;
    public final VastManager vastManager;
    public final long startTime;
    public final ConfigResponse.AdUnit adData;

    public VastPrepareListener(VastAdLoader loader, VastManager vastManager, long startTime, ConfigResponse.AdUnit adData) {
        this.loader = loader;
        this.vastManager = vastManager;
        this.startTime = startTime;
        this.adData = adData;
    }

    @Override
    public void onVastVideoConfigurationPrepared(VastConfig vastConfig, String reqId) {
        LogUtil.v(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + (vastConfig == null ? StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) : vastConfig.toJsonString()));
        if (vastConfig == null || vastConfig.getDiskMediaFileUrl() == null) {
            if (loader.reporter != null && vastManager.isStartDownload()) {
                loader.reporter.reportLoadResult(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), 2, reqId, startTime);
            }
            // The first markup check wins: markup that matches it fails here even if it would also
            // pass the second test.
            if (adData.markup.contains(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
                // 视频下载失败，回调广告加载失败
                if (loader.listener != null) {
                    loader.listener.onAdLoadFailed(TorneRelAdError.downloadError(reqId));
                }
                return;
            } else if (adData.markup.startsWith(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})) || adData.markup.contains(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
                // 视频下载失败，但仍按加载成功处理
                VastAdLoader.setDownloaded(loader, true);
            } else {
                // 视频下载失败，回调广告加载失败
                if (loader.listener != null) {
                    loader.listener.onAdLoadFailed(TorneRelAdError.downloadError(reqId));
                }
                return;
            }
        } else {
            if (loader.reporter != null) {
                loader.reporter.reportLoadResult(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), 1, reqId, startTime);
            }
        }
        // In the branch that accepts a failed download, vastConfig may be null and is still stored
        // on the loader before onAdLoaded fires.
        loader.vastConfig = vastConfig;
        if (loader.listener != null) {
            loader.listener.onAdLoaded();
        }
    }

    @Override
    public void onVastVideoDownloadStart() {
        AdEventReporter reporter = loader.reporter;
        String key = StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{});
        // The tracking event is skipped entirely when the reporter lists this key as blacklisted.
        if (reporter.isBlacklisted(key)) return;
        JSONObject customInfo = new JSONObject();
        try {
            customInfo.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), key);
            customInfo.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            customInfo.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), reporter.appId);
            customInfo.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), reporter.sessionId);
            customInfo.put(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), reporter.requestId);
            // The event is sent as a JSONObject to the callback held by the ConfigManager
            // singleton; a JSONException from any put is rethrown as an unchecked
            // RuntimeException.
            ConfigManager.getInstance().callback.track(customInfo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
