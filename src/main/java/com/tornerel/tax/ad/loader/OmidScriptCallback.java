package com.tornerel.tax.ad.loader;

import com.tornerel.tax.omid.ScriptFetchTask;
import com.tornerel.tax.support.MainThreadPoster;

/** Receives the verification script and starts the OMID session of the HTML ad on the main thread. */
public class OmidScriptCallback implements ScriptFetchTask.Callback {
    public final HtmlAdView htmlAdView;
    public final boolean omidEnabled;

    public OmidScriptCallback(HtmlAdView htmlAdView, boolean omidEnabled) {
        this.htmlAdView = htmlAdView;
        this.omidEnabled = omidEnabled;
    }

    @Override
    public void onScriptFetched(String script) {
        MainThreadPoster.post(new OmidSessionStarter(this, script));
    }
}
