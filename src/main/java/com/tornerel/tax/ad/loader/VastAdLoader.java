/*
 * Loads a VAST video ad and later opens a screen to play it. doLoad() hands the unit's markup to a
 * VastManager together with a VastPrepareListener, which fills vastConfig and downloaded on this
 * loader and reports the outcome. showAd() copies the loader's state and timing settings into a
 * VideoAdData and stores it in the process-wide AdCache under the slot id. It then starts one of
 * two activities, passing only the slot id.
 */
package com.tornerel.tax.ad.loader;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.parse.config.VideoAdData;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import java.util.HashMap;
import java.util.Map;

public class VastAdLoader extends BaseAdLoader {
    public int closeTime;
    public String mediaUrl;
    public boolean downloaded;
    public VastConfig vastConfig;
    public String adType;
    public boolean autoPlay = false;

    public VastAdLoader(String slotId, ConfigResponse adConfig) {
        super(slotId, adConfig);
    }

    /**
     * This static setter returns the value it stored; the prepare listener uses it to mark the ad
     * ready even when the media download failed.
     */
    public static boolean setDownloaded(VastAdLoader loader, boolean downloaded) {
        loader.downloaded = downloaded;
        return downloaded;
    }

    @Override
    public void doLoad() {
        ConfigResponse.AdUnit adData = this.adData;
        LogUtil.d(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        long startTime = System.currentTimeMillis();
        final VastManager vastManager = new VastManager(TorneRelAds.getContext(), true, adConfig);
        // startTime is captured before preparation begins and handed to the listener, which passes
        // it into its load-result reports.
        VastManager.VastManagerListener vastManagerListener = new VastPrepareListener(this, vastManager, startTime, adData);

        vastManager.prepareVastVideoConfiguration(adData.markup, vastManagerListener, TorneRelAds.getContext());

    }

    public void showAd() {
        VideoAdData videoAd = new VideoAdData();
        videoAd.slotId = slotId;
        videoAd.adData = this.adData;
        videoAd.vastConfig = vastConfig;
        videoAd.autoPlay = autoPlay;
        videoAd.closeTime = closeTime;
        videoAd.downloaded = downloaded;
        videoAd.reporter = reporter;
        videoAd.config = adConfig;
        videoAd.listener = listener;
        videoAd.mediaUrl = this.mediaUrl;
        // Without a timing settings block, the timing fields of VideoAdData keep their defaults;
        // maxRetries is set to 5 only inside this block and is not read from the settings.
        if (adConfig != null && adConfig.timing != null && adConfig.timing.settings != null) {
            ConfigResponse.Timing.Settings settings = adConfig.timing.settings;
            videoAd.retryDelay = settings.retryDelayMs / 1000;
            videoAd.maxRetries = 5;
            videoAd.timeout = settings.timeout / 1000;
            videoAd.forceLoad = settings.forceLoad;
            videoAd.retryInterval = settings.retryIntervalMs / 1000;
            videoAd.cacheable = settings.cacheable;
            videoAd.enabled = settings.enabled;
            videoAd.preload = settings.preload;
            videoAd.lastUpdate = settings.lastUpdate;
            videoAd.pollInterval = (int) (settings.pollInterval / 1000);
            // The int cast drops any fraction, so a durationMs of 15500 becomes 15 seconds.
            videoAd.durationSec = (int) (settings.durationMs / 1000);
            videoAd.weight = settings.weight;
        }

        // The cache is a single shared HashMap, so calling showAd again for the same slot
        // overwrites the earlier entry.
        AdCache.Holder.INSTANCE.ads.put(slotId, videoAd);

        // Calling equals on the constant makes a null adType safe: null or any non-matching value
        // opens the video activity, and only the matching type opens the app-open activity.
        if (StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{-128, 0}).equals(adType)) {
            AppOpenAdActivity.start(slotId);
        } else {
            TaxVideoActivity.start(slotId);
        }
    }

    public static class AdCache {
        public Map<String, VideoAdData> ads = new HashMap<>(2);

        public static class Holder {
            public static final AdCache INSTANCE = new AdCache();
        }
    }
}
