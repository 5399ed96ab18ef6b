/*
 * Shows an ad's landing page full screen in a JavaScript-enabled WebView. The URL, slot id and
 * cached config come from the launching intent's extras. Links that ConfigReader treats as special
 * go to ConfigReader, and every other link loads in place.
 */
package com.tornerel.tax.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.ad.loader.BaseAdView;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.support.ConfigReader;
import com.tornerel.tax.support.cache.AdCache;

/** The in-app landing page of an ad. */
public class TaxWebViewActivity extends Activity {
    public WebView webView;
    public ConfigResponse config;
    public String slotId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(BaseAdView.EXTRA_URL);
        config = AdCache.getInstance().get(intent.getStringExtra(BaseAdView.EXTRA_CACHE_ID));
        slotId = intent.getStringExtra(BaseAdView.EXTRA_SLOT_ID);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL that ConfigReader has
                // already handled; returning false lets the view load it itself.
                if (ConfigReader.isSpecialUrl(url)) {
                    ConfigReader.openSpecialUrl(TaxWebViewActivity.this, view, url);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is built in code and owned by this activity, so it is destroyed here when
        // the activity ends.
        webView.destroy();
        super.onDestroy();
    }
}
