/*
 * Turns a native ad's JSON markup into NativeData and then binds it to a caller's views. doLoad
 * parses the markup, reports the result to the listener and queues AdSessionStarter. registerView
 * fills the icon and media views, adds overlay buttons, registers the container with the
 * measurement session and attaches touchListener. scheduleViewCheck then polls once a second until
 * enough visible, uncovered checks have passed, stores the container and records the impression.
 * touchListener turns a released touch into a click only once that container is stored, sharing
 * reportInfo, nativeData and BaseAdView's adData, listener and adSession.
 */
package com.tornerel.tax.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.iab.omid.library.taurusx.adsession.FriendlyObstructionPurpose;
import com.tornerel.tax.R;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.ad.config.NativeData;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.report.ReportInfo;
import com.tornerel.tax.support.ImageLoader;
import com.tornerel.tax.support.MainThreadPoster;
import com.tornerel.tax.support.ViewUtils;
import com.tornerel.tax.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeAdImpl extends BaseAdView {

    /**
     * Set by doLoad; registerView accepts only this exact object, compared by reference.
     */
    public NativeData nativeData;
    /**
     * Created once here; touchListener overwrites its fields on each touch, so it holds only the
     * latest click.
     */
    public ReportInfo reportInfo;
    /**
     * Stays null until scheduleViewCheck records the impression, and touchListener ignores clicks
     * while it is null.
     */
    public ViewGroup adContainer;

    public NativeAdImpl(String adId, ConfigResponse adConfig) {
        super(adId, adConfig);
        reportInfo = new ReportInfo();
    }

    /**
     * Copies each of six keys only when it is present, so absent keys leave NativeData's defaults;
     * a null data argument throws, which doLoad catches.
     */
    public final NativeData parseNativeData(JSONObject data) {

        NativeData nativeData = new NativeData();
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        if (data.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
            nativeData.title = data.optString(decoder.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
            nativeData.description = data.optString(decoder.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
            nativeData.clickUrl = data.optString(decoder.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
            // A key that is present but empty gets the localized "know more" string, while an
            // absent key leaves callToAction unset.
            nativeData.callToAction = TextUtils.isEmpty(data.optString(decoder.decrypt(new byte[]{}, new byte[]{}))) ? TorneRelAds.getContext().getString(R.string.tornerel_ads_know_more) : data.optString(decoder.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
            nativeData.iconUrl = data.optString(decoder.decrypt(new byte[]{}, new byte[]{}));
        }
        if (data.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
            nativeData.imageUrl = data.optString(decoder.decrypt(new byte[]{}, new byte[]{}));
        }
        return nativeData;
    }

    @Override
    public void doLoad() {
        try {
            StringFogImpl decoder = StringFogHolder.StringDecoder;
            // Markup that is not JSON object text throws here and becomes onAdLoadFailed in the
            // catch below.
            JSONObject object = new JSONObject(adData.markup);
            nativeData = parseNativeData(object);
            if (nativeData == null) {
                listener.onAdLoadFailed(TorneRelAdError.parseError(decoder.decrypt(new byte[]{}, new byte[]{})));
                return;
            }
            listener.onAdLoaded();
            // The session is created later on the main thread, so a registerView that runs before
            // this task sees a null adSession and skips measurement registration.
            MainThreadPoster.post(new AdSessionStarter(NativeAdImpl.this));
        } catch (Throwable e) {
            StringFogImpl decoder = StringFogHolder.StringDecoder;
            listener.onAdLoadFailed(TorneRelAdError.parseError(decoder.decrypt(new byte[]{}, new byte[]{-102, 56})));
        }
    }

    /**
     * Expects doLoad to have succeeded and the caller to pass back the NativeData it loaded.
     * reportOpen fires on every call, even on calls rejected below with reportIndex(3).
     */
    public void registerView(final ViewGroup adContainer, ImageView iconView,
                             MediaView mediaView, List<View> clickableViews,
                             NativeData nativeData) {
        if (null == reporter) {
            // Created lazily from adConfig and reused by later calls.
            reporter = AdEventReporter.fromInfo(adConfig);
        }
        reporter.reportOpen();

        StringFogImpl decoder = StringFogHolder.StringDecoder;
        if (adContainer == null) {
            Log.v(decoder.decrypt(new byte[]{}, new byte[]{}), decoder.decrypt(new byte[]{}, new byte[]{}));
            reporter.reportIndex(3);
            return;
        }

        // Only the ad data loaded by this instance may be registered.
        if (nativeData == null || this.nativeData == null
                || nativeData != this.nativeData) {
            Log.v(decoder.decrypt(new byte[]{}, new byte[]{}), decoder.decrypt(new byte[]{}, new byte[]{}));
            reporter.reportIndex(3);
            return;
        }

        Context context = adContainer.getContext();

        if (iconView != null) {
            ImageLoader.load(iconView, nativeData.iconUrl);
        }
        // The image fills the MediaView, centered, and FIT_CENTER keeps its aspect ratio.
        if (mediaView != null) {
            ImageView simpleView = new ImageView(mediaView.getContext());
            simpleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            simpleView.setAdjustViewBounds(true);
            ImageLoader.load(simpleView, nativeData.imageUrl);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            flp.gravity = Gravity.CENTER;
            mediaView.addView(simpleView, flp);
        }
        if (mediaView != null) {
            // The privacy icon is 14 dp square and its click goes to PrivacyClickListener.
            ImageView ibPrivacy = new ImageView(context);
            ibPrivacy.setImageResource(R.drawable.tornerel_ic_privacy);
            ViewGroup.LayoutParams lp = ViewUtils.createGravityLayoutParams(mediaView,
                    ViewUtils.dpToPxByDensity(context, 14),
                    ViewUtils.dpToPxByDensity(context, 14), 2);

            ibPrivacy.setOnClickListener(new PrivacyClickListener(NativeAdImpl.this));
            mediaView.addView(ibPrivacy, lp);
        }
        String moreInfoUrl = "";
        if (this.adData != null && this.adData.reward != null) {
            moreInfoUrl = this.adData.reward.rewardName;
        }
        // The more-info button appears only when adData.reward.rewardName is non-empty, a
        // MediaView exists and the context is an Activity. Margins are applied only if the
        // returned params support them.
        if (!TextUtils.isEmpty(moreInfoUrl) && mediaView != null && context instanceof Activity) {
            ImageView ibMore = new ImageView(context);
            ibMore.setImageResource(R.drawable.tornerel_ic_more);
            ViewGroup.LayoutParams lp = ViewUtils.createGravityLayoutParams(mediaView,
                    ViewUtils.dpToPxByDensity(context, 22),
                    ViewUtils.dpToPxByDensity(context, 22), 1);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin =
                        (ViewUtils.dpToPxByDensity(context, 4));
                ((ViewGroup.MarginLayoutParams) lp).rightMargin =
                        (ViewUtils.dpToPxByDensity(context, 4));
            }
            ibMore.setOnClickListener(new MoreInfoClickListener(NativeAdImpl.this, context, moreInfoUrl));
            mediaView.addView(ibMore, lp);
        }
        try {
            ArrayList<View> childViews = new ArrayList<>();
            // Every collected child is registered as a friendly obstruction, so measurement does
            // not count the ad's own views as covering it.
            collectChildViews(adContainer, childViews);
            if (adSession != null) {
                adSession.registerAdView(adContainer);
                for (View childView : childViews) {
                    if (childView != null) {
                        adSession.addFriendlyObstruction(childView, FriendlyObstructionPurpose.OTHER, null);
                    }
                }
            }
            View.OnTouchListener onTouchListener = touchListener;
            // A null list gives every collected child the listener, while an empty list gives
            // none.
            if (clickableViews != null) {
                // Only clickable views inside the ad container get the listener.
                for (View clickView : clickableViews) {
                    // View does not override equals, so this is an identity check against the
                    // collected children.
                    if (!childViews.contains(clickView)) {
                        continue;
                    }
                    clickView.setOnTouchListener(onTouchListener);
                }
            } else {
                for (View childView : childViews) {
                    childView.setOnTouchListener(onTouchListener);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; viewability polling below still starts.
            Log.v(decoder.decrypt(new byte[]{}, new byte[]{}), decoder.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        scheduleViewCheck(adContainer);
    }

    // Checks once a second until the container has been visible and uncovered often enough to record an impression.
    public void scheduleViewCheck(final ViewGroup adContainer) {
        // Each check that does not record reschedules itself, so setting stopped ends the loop at
        // the next call.
        if (stopped) return;
        MainThreadPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringFogImpl decoder = StringFogHolder.StringDecoder;
                LogUtil.d(decoder.decrypt(new byte[]{}, new byte[]{}), decoder.decrypt(new byte[]{}, new byte[]{}) + isViewVisible(NativeAdImpl.this, adContainer) + decoder.decrypt(new byte[]{-17}, new byte[]{}) + adWidth + decoder.decrypt(new byte[]{}, new byte[]{}) + adHeight + decoder.decrypt(new byte[]{}, new byte[]{}) + ViewUtils.isCovered(adContainer, adConfig, adWidth, adHeight));
                if (isViewVisible(NativeAdImpl.this, adContainer) && !ViewUtils.isCovered(adContainer, adConfig, adWidth, adHeight)) {
                    // The counter is never reset when the view is hidden, so visible checks need
                    // not be consecutive. With minDuration 2, the first visible check makes it 1
                    // and reschedules, and the second makes it 2 and records. With missing timing
                    // config the threshold is 0, so the first visible check records.
                    if (++visibleCheckCount >= (adConfig != null && adConfig.timing != null && adConfig.timing.limits != null ? adConfig.timing.limits.minDuration : 0)) {
                        // Stored before recording, and from here on touchListener accepts clicks.
                        NativeAdImpl.this.adContainer = adContainer;
                        NativeAdImpl.this.recordImpression();
                    } else {
                        scheduleViewCheck(adContainer);
                    }
                } else {
                    scheduleViewCheck(adContainer);
                }
            }
        }, 1000L);
    }

    /**
     * Needs VISIBLE, isShown (the view and all its ancestors visible and attached), both sides
     * above 100 pixels and some part on screen. A 100×300 view fails because its width must exceed
     * 100.
     */
    public static boolean isViewVisible(NativeAdImpl nativeAdImpl, View view) {
        Rect rect = new Rect();
        return view.getVisibility() == View.VISIBLE && view.isShown()
                && view.getWidth() > 100 && view.getHeight() > 100
                && view.getGlobalVisibleRect(rect);
    }

    // Records touch coordinates and reports a click when the touch is released.
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Coordinates are relative to the touched view and truncated to whole pixels.
                reportInfo.downX = String.valueOf((int) event.getX());
                reportInfo.downY = String.valueOf((int) event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                reportInfo.upX = String.valueOf((int) event.getX());
                reportInfo.upY = String.valueOf((int) event.getY());
                reportInfo.height = String.valueOf(view.getHeight());
                reportInfo.width = String.valueOf(view.getWidth());
                reportInfo.clickTime = String.valueOf(System.currentTimeMillis());
                StringFogImpl decoder = StringFogHolder.StringDecoder;
                LogUtil.d(decoder.decrypt(new byte[]{}, new byte[]{}), decoder.decrypt(new byte[]{}, new byte[]{}) + reportInfo.toString());
                ViewGroup adContainer = NativeAdImpl.this.adContainer;
                // Clicks count only after an impression has stored the container and only while it
                // is still visible.
                if (adContainer != null && isViewVisible(NativeAdImpl.this, adContainer)) {
                    try {
                        if (nativeData != null) {
                            handleClickUrl(view.getContext(), nativeData.clickUrl);
                            if (null != listener) {
                                listener.onAdClicked();
                            }
                            // Tracking URLs come from adData, and any exception from these calls
                            // is printed and swallowed.
                            sendListTracking(adData.clickTrackingUrls, reportInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Consuming every event means the view's own onTouchEvent, and so any OnClickListener
            // set on it, does not run.
            return true;
        }
    };
}
