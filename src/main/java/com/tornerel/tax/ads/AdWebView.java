/*
 * Renders an HTML ad with JavaScript on and turns the page's link navigations and the user's
 * touches into WebViewListener calls. Every navigation the page tries is passed to onUrlLoading
 * and blocked inside the view. Each ACTION_UP fills reportInfo with the last down point, the up
 * point, the view size and the time, then calls onAdClick. destroy() ends with onRelease. Set the
 * listener before the page loads, since navigations and taps that happen while it is null are
 * dropped.
 */
package com.tornerel.tax.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.report.ReportInfo;

/**
 * The web view an HTML ad is rendered in. Taps, navigations and the release are handed to a
 * {@link WebViewListener}.
 */
public class AdWebView extends WebView {
    /**
     * May be null at any time; every callback site checks it before calling.
     */
    public WebViewListener webViewListener;
    /**
     * One ReportInfo serves the whole life of the view. Each touch overwrites its fields, and the
     * same object is handed to every onAdClick call.
     */
    public ReportInfo reportInfo = new ReportInfo();

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webViewListener != null) {
                    webViewListener.onUrlLoading(url);
                }
                // Returning true stops the WebView from following any link itself, so a link tap
                // only reaches the listener and the page stays put.
                return true;
            }
        });
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void loadHtmlResponse(String html) {
        // With no base URL, relative links and resources in the ad's HTML have nothing to resolve
        // against.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are kept the way the native ad's touch listener keeps them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Coordinates are relative to this view, truncated to whole pixels and stored as text.
            // For example, 120.7 becomes "120".
            reportInfo.downX = String.valueOf((int) event.getX());
            reportInfo.downY = String.valueOf((int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            reportInfo.upX = String.valueOf((int) event.getX());
            reportInfo.upY = String.valueOf((int) event.getY());
            // Size and time are taken at the up event, so they describe the view as it was when
            // the finger lifted.
            reportInfo.height = String.valueOf(getHeight());
            reportInfo.width = String.valueOf(getWidth());
            reportInfo.clickTime = String.valueOf(System.currentTimeMillis());
            // Every up event is reported as a click, including one that ends a drag.
            if (webViewListener != null) {
                webViewListener.onAdClick(reportInfo);
            }
        }
        // The super call still runs so that scrolling and the page's own touch handling keep
        // working.
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (webViewListener != null) {
            // onRelease comes after the WebView is torn down, so the listener must not call back
            // into this view.
            webViewListener.onRelease();
        }
    }

    public interface WebViewListener {
        void onAdClick(ReportInfo reportInfo);

        void onUrlLoading(String url);

        void onRelease();
    }
}
