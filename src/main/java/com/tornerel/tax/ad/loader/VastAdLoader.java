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

    public static boolean setDownloaded(VastAdLoader loader, boolean downloaded) {
        loader.downloaded = downloaded;
        return downloaded;
    }

    @Override
    public void doLoad() {
        ConfigResponse.AdUnit adData = this.adData;
        ConfigResponse config = adConfig;
        LogUtil.d(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        long startTime = System.currentTimeMillis();
        final VastManager vastManager = new VastManager(TorneRelAds.getContext(), true, config);
        VastManager.VastManagerListener vastManagerlistener = new VastPrepareListener(this, vastManager, startTime, adData);

        vastManager.prepareVastVideoConfiguration(adData.adType, vastManagerlistener, TorneRelAds.getContext());

    }

    public void showAd() {
        VideoAdData adData = new VideoAdData();
        adData.slotId = slotId;
        adData.adData = this.adData;
        adData.vastConfig = vastConfig;
        adData.autoPlay = autoPlay;
        adData.closeTime = closeTime;
        adData.downloaded = downloaded;
        adData.reporter = reporter;
        adData.config = adConfig;
        adData.listener = listener;
        adData.mediaUrl = this.mediaUrl;
        if (adConfig != null && adConfig.timing != null && adConfig.timing.settings != null) {
            ConfigResponse.Timing.Settings settings = adConfig.timing.settings;
            adData.retryDelay = settings.retryCount / 1000;
            adData.maxRetries = 5;
            adData.timeout = settings.timeout / 1000;
            adData.forceLoad = settings.forceLoad;
            adData.retryInterval = settings.maxRetry / 1000;
            adData.cacheable = settings.cacheable;
            adData.enabled = settings.enabled;
            adData.preload = settings.preload;
            adData.lastUpdate = settings.lastUpdate;
            adData.pollInterval = (int) (settings.pollInterval / 1000);
            adData.durationSec = (int) (settings.durationMs / 1000);
            adData.weight = settings.weight;
        }

        AdCache.Holder.INSTANCE.ads.put(slotId, adData);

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
