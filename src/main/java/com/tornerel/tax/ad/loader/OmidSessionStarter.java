package com.tornerel.tax.ad.loader;

import android.content.Context;
import android.webkit.ValueCallback;

import com.iab.omid.library.taurusx.Omid;
import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.AdSessionConfiguration;
import com.iab.omid.library.taurusx.adsession.AdSessionContext;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.ImpressionType;
import com.iab.omid.library.taurusx.adsession.Owner;
import com.iab.omid.library.taurusx.adsession.Partner;
import com.tornerel.tax.ads.AdWebView;
import com.tornerel.tax.api.TorneRelAds;

public class OmidSessionStarter implements Runnable {
    public final OmidScriptCallback loader;
    public final String script;

    public OmidSessionStarter(OmidScriptCallback loader, String script) {
        this.loader = loader;
        this.script = script;
    }

    @Override
    public void run() {
        try {
            Context context = TorneRelAds.getContext();
            String omidJs = com.tornerel.tax.omid.OmidScriptProvider.getOmidJs(context);

            AdWebView mWebView = loader.htmlAdView.webView;
            mWebView.evaluateJavascript(omidJs, null);
            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // 这里的 value 会是你的函数返回的字符串（例如 "xxxxxx"）
                }
            });

            HtmlAdView htmlAdView = loader.htmlAdView;
            AdWebView adWebView = htmlAdView.webView;
            CreativeType creativeType = CreativeType.HTML_DISPLAY;
            AdSession adSession = null;

            if (loader.omidEnabled) {
                Omid.activate(context.getApplicationContext());

                Partner omidPartner = Partner.createPartner("ExampleAds", "1.1.5");
                AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType, ImpressionType.VIEWABLE, Owner.NATIVE,
                        (creativeType == CreativeType.NATIVE_DISPLAY ? Owner.NONE : Owner.NATIVE),
                        false);

                AdSessionContext context1 = AdSessionContext.createJavascriptAdSessionContext(omidPartner, adWebView,
                        null, "");

                adSession = AdSession.createAdSession(adSessionConfiguration, context1);
            }

            htmlAdView.adSession = adSession;

            if (loader.htmlAdView.adSession != null) {
                loader.htmlAdView.adSession.registerAdView(loader.htmlAdView.webView);

                loader.htmlAdView.adSession.start();

                loader.htmlAdView.adEvents = AdEvents.createAdEvents(loader.htmlAdView.adSession);

                if (loader.htmlAdView.adEvents != null) {
                    loader.htmlAdView.adEvents.loaded();

                    if (!loader.htmlAdView.impressionRecorded) {
                        loader.htmlAdView.impressionRecorded = true;
                        loader.htmlAdView.adEvents.impressionOccurred();
                    }
                }

            }
        } catch (Throwable E) {
            // 忽略 OMID 会话启动失败
        }
    }
}
