/*
 * Starts Open Measurement tracking for a loaded native ad. run() creates an ad session through
 * AdSessionFactory and stores it, with its AdEvents, on the shared NativeAdImpl. It then starts
 * the session and signals loaded. NativeAdImpl.doLoad posts this task to the main thread right
 * after onAdLoaded.
 */
package com.tornerel.tax.ad.loader;

import android.util.Log;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;

public class AdSessionStarter implements Runnable {

    public final NativeAdImpl nativeAd;

    public AdSessionStarter(NativeAdImpl nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void run() {
        try {
            nativeAd.adSession = AdSessionFactory.createAdSession(TorneRelAds.getContext(),
                    null, CreativeType.NATIVE_DISPLAY, nativeAd.adData.enabled);
            if (nativeAd.adSession !=  null) {
                // AdEvents is created before start() and loaded() is sent after it, the order the
                // OMID library expects.
                nativeAd.adEvents = (AdEvents.createAdEvents(nativeAd.adSession));
                nativeAd.adSession.start();
                if (nativeAd.adEvents != null) {
                    nativeAd.adEvents.loaded();
                }
            }
        } catch (Throwable e) {
            StringFogImpl decoder = StringFogHolder.StringDecoder;
            Log.d(decoder.decrypt(new byte[]{}, new byte[]{}), decoder.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }
}
