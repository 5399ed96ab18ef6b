/*
 * Renders an HTML ad in a web view inside a caller-supplied container and decides when it counts
 * as seen. doLoad runs on the main thread: it picks a web view type from the markup, builds the
 * layout, notifies the listener, and may start fetching the OM verification script. It then
 * registers a LayoutWatcher, which loads the markup and either records the impression at once or
 * starts scheduleVisibilityCheck. Polling runs once a second and records the impression after
 * enough visible, uncovered ticks, then keeps polling until the ad stops being visible, when it
 * reports the ad closed. Web view callbacks send click tracking and route click URLs.
 */
package com.tornerel.tax.ad.loader;

import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerel.tax.R;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.report.ReportInfo;
import com.tornerel.tax.ads.AdWebView;
import com.tornerel.tax.ads.DefaultAdWebView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.omid.ScriptFetchTask;
import com.tornerel.tax.omid.ScriptFetcher;
import com.tornerel.tax.render.AlternateAdWebView;
import com.tornerel.tax.support.MainThreadPoster;
import com.tornerel.tax.support.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlAdView extends BaseAdView {
    public AdWebView webView;
    /**
     * Allows one report for URL loads that happen before any click.
     */
    public boolean reportSent;
    /**
     * Set by onAdClick and never cleared, so every URL load after the first click is treated as a
     * click-through.
     */
    public boolean clicked;
    /**
     * Keeps the polling loop from recording the impression more than once.
     */
    public boolean impressionSent;
    /**
     * Cleared by each doLoad and set by LayoutWatcher, so the markup is loaded once per load.
     */
    public boolean layoutHandled = false;
    public FrameLayout container;

    public HtmlAdView(String pid, ConfigResponse adConfig, FrameLayout container) {
        super(pid, adConfig);
        this.container = container;
    }

    /**
     * Must run after webView is assigned, because the web view is added here. Example: with
     * adWidth 320, adHeight 50 and reward amount 20, scaledHeight = 50 + 50*20/100 = 60, so the
     * inner box is 320x60 dp, the web view is 320x50 dp, and the currency text sits in the bottom
     * strip. Amounts outside 1 to 100 add no reward view.
     */
    public void layoutAdView() {
        FrameLayout.LayoutParams innerContainerParams;

        ViewGroup innerContainer = new RelativeLayout(container.getContext());

        TextView rewardView = null;
        if (adWidth > 0 && adHeight > 0) {
            // 有合法尺寸
            int scaledHeight = adHeight;
            if (adData != null && adData.reward != null && adData.reward.config != null) {
                // 有激励配置，放大尺寸
                int amount = adData.reward.config.amount;
                if (amount > 0 && amount <= 100) {
                    // Integer math truncates, so an adHeight of 50 with amount 3 adds 150/100 = 1
                    // dp.
                    scaledHeight += scaledHeight * amount / 100;
                    rewardView = new TextView(container.getContext());
                    rewardView.setGravity(Gravity.CENTER);
                    rewardView.setTextSize(8);
                    rewardView.setText(adData.reward.config.currency);
                }
            }

            innerContainerParams = new FrameLayout.LayoutParams(
                    ViewUtils.dpToPxByDensity(container.getContext(), adWidth),
                    ViewUtils.dpToPxByDensity(container.getContext(), scaledHeight)
            );
        } else {
            // 乱尺寸
            innerContainerParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        innerContainerParams.gravity = Gravity.CENTER;
        container.addView(innerContainer, innerContainerParams);

        RelativeLayout.LayoutParams webParams = adWidth > 0 && adHeight > 0 ?
                new RelativeLayout.LayoutParams(
                        ViewUtils.dpToPxByDensity(container.getContext(), adWidth),
                        ViewUtils.dpToPxByDensity(container.getContext(), adHeight)
                )
                : new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        innerContainer.addView(webView, webParams);

        ImageView privacyView = new ImageView(webView.getContext());
        privacyView.setImageResource(R.drawable.tornerel_ic_privacy);
        privacyView.setOnClickListener(new PrivacyClickListener(this));

        {
            // The privacy icon has no position rules, so RelativeLayout places it at the top-left
            // over the web view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewUtils.dpToPxByDensity(webView.getContext(), 14),
                    ViewUtils.dpToPxByDensity(webView.getContext(), 14)
            );
            innerContainer.addView(privacyView, params);
        }

        if (rewardView != null) {
            RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            rewardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            innerContainer.addView(rewardView, rewardParams);
        }

        webView.setWebViewListener(new AdWebView.WebViewListener() {
            @Override
            public void onAdClick(ReportInfo reportInfo) {
                LogUtil.v(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}));
                clicked = true;
                if (listener != null) {
                    listener.onAdClicked();
                }
                // sendListTracking acts only once per instance, so later clicks still notify the
                // listener but send no click tracking.
                sendListTracking(adData.clickTrackingUrls, reportInfo);
            }

            @Override
            public void onUrlLoading(String url) {
                LogUtil.v(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}) + url);
                if (clicked) {
                    handleClickUrl(container.getContext(), url);
                } else if (!reportSent) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), adData.markup);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    EventReporter.reportEventWithExtras(webView.getContext(), adData.eventUrl, StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), 0L, adConfig, json, null);
                    reportSent = true;
                }
            }

            @Override
            public void onRelease() {
                // The session is finished and cleared, so doLoad's adSession == null test lets a
                // later load start a new one.
                if (adSession != null) {
                    adSession.finish();
                    adSession = null;
                }
            }
        });
    }

    public void scheduleVisibilityCheck(final ViewGroup root) {
        // The instanceof test is true for any non-null webView. With no web view, a single
        // immediate check runs instead of polling.
        if (webView instanceof AdWebView) {
            // The stopped flag is read only when a tick is scheduled, so a tick already posted
            // still runs once before the loop ends.
            if (stopped) {
                return;
            }
            // Re-checks once a second while the ad stays visible
            MainThreadPoster.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}) + isAdVisible(container)
                            + StringFogHolder.FOG.decrypt(new byte[]{83}, new byte[]{}) + adWidth
                            + StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}) + adHeight
                            + StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{})
                            + ViewUtils.isCovered(container, adConfig,
                            ViewUtils.dpToPxByDensity(root.getContext(), adWidth),
                            ViewUtils.dpToPxByDensity(root.getContext(), adHeight))
                    );
                    // Trace with minDuration 2: tick 1, visible and uncovered, gives checks 1 and
                    // reschedules; tick 2 gives checks 2 and records the impression at about two
                    // seconds. Covered ticks neither count nor reset the count. Once the ad is not
                    // visible, onAdClosed fires and no further tick is posted.
                    if (isAdVisible(container)) {
                        if (ViewUtils.isCovered(container, adConfig,
                                ViewUtils.dpToPxByDensity(root.getContext(), adWidth),
                                ViewUtils.dpToPxByDensity(root.getContext(), adHeight))) {
                            scheduleVisibilityCheck(root);
                        } else if (impressionSent) {
                            scheduleVisibilityCheck(root);
                        } else {
                            int checks = ++visibleCheckCount;
                            // Missing timing config leaves 0, so the first visible, uncovered tick
                            // records the impression.
                            int minDuration = 0;
                            if (adConfig != null && adConfig.timing != null && adConfig.timing.limits != null) {
                                minDuration = adConfig.timing.limits.minDuration;
                            }
                            if (checks >= minDuration) {
                                impressionSent = true;
                                recordImpression();
                                scheduleVisibilityCheck(root);
                            } else {
                                scheduleVisibilityCheck(root);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                }
            }, 1000L);
        } else {
            if (isAdVisible(container)
                    && !ViewUtils.isCovered(container, adConfig,
                    ViewUtils.dpToPxByDensity(root.getContext(), adWidth),
                    ViewUtils.dpToPxByDensity(root.getContext(), adHeight))) {
                recordImpression();
            }
        }
    }

    @Override
    public void doLoad() {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A markup marker picks AlternateAdWebView. Any exception from here on, such
                    // as a null adData, becomes onAdLoadFailed.
                    if (adData.markup.contains(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{88, 97}))) {
                        webView = new AlternateAdWebView(container.getContext());
                    } else {
                        webView = new DefaultAdWebView(container.getContext());
                    }
                    layoutAdView();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    // Cleared after layout so the LayoutWatcher registered below loads the markup
                    // for this load.
                    layoutHandled = false;
                    boolean omidEnabled = adData.enabled;
                    // The verification script is fetched only when OM is enabled and no session
                    // exists; if the main handler is null, the fetch is skipped.
                    if (omidEnabled && adSession == null) {
                        ScriptFetcher fetcher = new ScriptFetcher();
                        OmidScriptCallback callback = new OmidScriptCallback(HtmlAdView.this, omidEnabled);
                        ScriptFetchTask task = new ScriptFetchTask(fetcher,
                                TorneRelAds.getServerUrl() + "/omid_validation_verification_script_v1.js", callback);
                        Handler handler = MainThreadPoster.handler;
                        if (handler != null) {
                            handler.post(task);
                        }
                    }
                    ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
                    // On a dead observer the method returns without a LayoutWatcher, so nothing on
                    // this path loads the markup.
                    if (!viewTreeObserver.isAlive()) {
                        return;
                    }
                    viewTreeObserver.addOnGlobalLayoutListener(new LayoutWatcher(HtmlAdView.this, viewTreeObserver));
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onAdLoadFailed(
                                TorneRelAdError.internalError(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}))
                        );
                    }
                }
            }
        });
    }

    /**
     * Compares pixel sizes with the raw adWidth and adHeight without dp conversion, and both tests
     * are strict. A view exactly adWidth wide counts as not visible.
     */
    public final boolean isAdVisible(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            LogUtil.d(StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.FOG.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }

        if (view.getWidth() <= adWidth || view.getHeight() <= adHeight) {
            return false;
        }

        final Rect visibleRect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        final boolean nonEmptyRect = view.getGlobalVisibleRect(visibleRect);
        if (!nonEmptyRect) {
            return false;
        }

        return visibleRect.width() > adWidth && visibleRect.height() > adHeight;
    }
}
