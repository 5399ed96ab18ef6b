/*
 * Runs the shared load sequence for an ad slot and leaves the format-specific work to a subclass.
 * load() makes sure a listener exists, builds a reporter from the config, and takes the config's
 * ad unit. It rejects the unit when it or its markup is missing or empty, and otherwise calls
 * doLoad(). Any exception along the way becomes a parse-error failure on the listener.
 */
package com.tornerel.tax.ad.loader;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.log.LogUtil;

public abstract class BaseAdLoader {

    public AdEventReporter reporter;
    public ConfigResponse.AdUnit adData;
    public AdEventListener listener;
    public ConfigResponse adConfig;
    public String slotId;

    static {
        // 预先触发字符串解密器初始化，结果不使用
        StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{-124, -36});
    }

    public BaseAdLoader(String slotId, ConfigResponse adConfig) {
        this.adConfig = adConfig;
        this.slotId = slotId;
    }

    public void load() {
        LogUtil.d(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        try {
            // The listener is created lazily so the failure callbacks below always have a target;
            // a listener assigned before load() is kept as it is.
            if (listener == null) {
                listener = new AdEventListener();
            }

            reporter = AdEventReporter.fromInfo(adConfig);

            adData = adConfig.adUnit;

            if (adData == null || adData.markup == null || adData.markup.isEmpty()) {
                listener.onAdLoadFailed(TorneRelAdError.parseError(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})));
                return;
            }

            doLoad();
        } catch (Exception e) {
            listener.onAdLoadFailed(TorneRelAdError.parseError(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{})));
        }
    }

    public abstract void doLoad();
}
