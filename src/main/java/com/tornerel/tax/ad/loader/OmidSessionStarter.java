/*
 * Starts an Open Measurement session for an HTML ad shown in a WebView, packaged as a Runnable. It
 * first injects the OMID JavaScript library and then the given script into the ad's web view. When
 * the callback's omidEnabled flag is set, it activates OMID, builds a JavaScript ad session bound
 * to that view, stores it on the HtmlAdView, starts it, and signals loaded plus a single
 * impression. Any Throwable is swallowed, so a failed session start never reaches the caller.
 */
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
    public final OmidScriptCallback callback;
    public final String script;

    public OmidSessionStarter(OmidScriptCallback callback, String script) {
        this.callback = callback;
        this.script = script;
    }

    @Override
    public void run() {
        try {
            Context context = TorneRelAds.getContext();
            String omidJs = com.tornerel.tax.omid.OmidScriptProvider.getOmidJs(context);

            AdWebView webView = callback.htmlAdView.webView;
            // The OMID library is evaluated before the supplied script, on the same WebView, so
            // the script runs after the library has been injected; the script's result is ignored
            // by the empty callback.
            webView.evaluateJavascript(omidJs, null);
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // 这里的 value 会是你的函数返回的字符串（例如 "xxxxxx"）
                }
            });

            HtmlAdView htmlAdView = callback.htmlAdView;
            CreativeType creativeType = CreativeType.HTML_DISPLAY;
            AdSession adSession = null;

            if (callback.omidEnabled) {
                Omid.activate(context.getApplicationContext());

                Partner omidPartner = Partner.createPartner("ExampleAds", "1.1.5");
                // Because creativeType is fixed to HTML_DISPLAY, the conditional resolves to
                // Owner.NATIVE, so both the impression owner and the media-events owner passed
                // here are NATIVE.
                AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType, ImpressionType.VIEWABLE, Owner.NATIVE,
                        (creativeType == CreativeType.NATIVE_DISPLAY ? Owner.NONE : Owner.NATIVE),
                        false);

                AdSessionContext adSessionContext = AdSessionContext.createJavascriptAdSessionContext(omidPartner, webView,
                        null, "");

                adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
            }

            // This is assigned even when OMID is disabled, so any earlier session on the view is
            // replaced by null and the block below is skipped.
            htmlAdView.adSession = adSession;

            if (htmlAdView.adSession != null) {
                htmlAdView.adSession.registerAdView(webView);

                htmlAdView.adSession.start();

                htmlAdView.adEvents = AdEvents.createAdEvents(htmlAdView.adSession);

                if (htmlAdView.adEvents != null) {
                    htmlAdView.adEvents.loaded();

                    // The impressionRecorded flag stops the impression from being signalled twice
                    // if run() executes again for the same view; loaded() has no such guard.
                    if (!htmlAdView.impressionRecorded) {
                        htmlAdView.impressionRecorded = true;
                        htmlAdView.adEvents.impressionOccurred();
                    }
                }

            }
        } catch (Throwable e) {
            // 忽略 OMID 会话启动失败
        }
    }
}
