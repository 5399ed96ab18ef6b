/*
 * loadAd creates the TorneRel rewarded ad for the configured placement and registers a listener.
 * That listener forwards load, show, click, close, video and reward callbacks to the listener
 * given to loadAd. showAd then only calls showReward on the stored ad. isAdAvailable answers from
 * a flag that the load callback raises and the close callback lowers, independent of the adData
 * argument.
 */
package com.ironsource.adapters.custom.tornerel;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelRewardListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelRewardedAds;
import com.tornerel.tax.utils.TorneRelHelper;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps one TorneRel rewarded ad at a time, replaced on every loadAd, and maps its events to the
 * mediation listener.
 */
public class TorneRelCustomRewardedVideo extends BaseRewardedVideo<TorneRelCustomAdapter> {
    /**
     * Null until loadAd runs with non-null adData, so showAd before that is a no-op.
     */
    private TorneRelRewardedAds mTorneRelRewardedAds;
    /**
     * True from onAdLoaded until onAdClosed. Load and show failures don't change it, so it can
     * stay true from an earlier ad while a new load is pending.
     */
    private boolean mIsAdAvailable;

    /**
     * 视频广告构造函数
     */
    public TorneRelCustomRewardedVideo(@NotNull NetworkSettings networkSettings) {
        super(networkSettings);
    }

    /**
     * 展示
     */
    @Override
    public void showAd(@NotNull AdData adData, @NotNull final RewardedVideoAdListener rewardedVideoAdListener) {
        // rewardedVideoAdListener is not used here; show outcomes reach the listener captured
        // during loadAd.
        if (mTorneRelRewardedAds != null) {
            mTorneRelRewardedAds.showReward();
        }
    }

    /**
     * 加载
     */
    @Override
    public void loadAd(@NotNull AdData adData, @NotNull Activity activity, @NotNull RewardedVideoAdListener rewardedVideoAdListener) {
        if (adData != null) {
            Map<String, Object> config = adData.getConfiguration();
            // A configuration without "placementId" makes toString throw on the null value.
            final String placementId = config.get("placementId").toString();
            mTorneRelRewardedAds = new TorneRelRewardedAds(activity);
            mTorneRelRewardedAds.setAdUnitId(placementId);

            // This one-element array, new per load, lets the anonymous listener record that a
            // click was already reported; repeated clicks on the same ad are dropped.
            final boolean[] isClick = new boolean[1];
            mTorneRelRewardedAds.setListener(new OnTorneRelRewardListener() {
                @Override
                public void onAdLoaded() {
                    mIsAdAvailable = true;
                    rewardedVideoAdListener.onAdLoadSuccess();
                }

                @Override
                public void onAdShown() {
                    rewardedVideoAdListener.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    if (!isClick[0]) {
                        TorneRelHelper.reportCustomEvent(activity, "ironsource_ads_rewarded_click", placementId);
                        rewardedVideoAdListener.onAdClicked();
                        isClick[0] = true;
                    }
                }

                @Override
                public void onAdClosed() {
                    mIsAdAvailable = false;
                    rewardedVideoAdListener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(TorneRelAdError torneRelAdError) {
                    rewardedVideoAdListener.onAdLoadFailed(ErrorUtils.getType(torneRelAdError), torneRelAdError.getCode(), torneRelAdError.getMessage());
                }

                @Override
                public void onAdShowFailed(TorneRelAdError torneRelAdError) {
                    rewardedVideoAdListener.onAdShowFailed(torneRelAdError.getCode(), torneRelAdError.getMessage());
                }

                // Video start and completion map onto ironSource's started and ended callbacks,
                // separate from opened and closed.
                @Override
                public void onVideoStart() {
                    rewardedVideoAdListener.onAdStarted();
                }

                @Override
                public void onVideoCompleted() {
                    rewardedVideoAdListener.onAdEnded();
                }

                @Override
                public void onRewarded(TorneRelRewardedAds.RewardItem rewardItem) {
                    // The reward item is ignored; ironSource receives the reward event without an
                    // amount or type.
                    rewardedVideoAdListener.onAdRewarded();
                }

                // Reward failures are not forwarded to the mediation listener.
                @Override
                public void onRewardFailed() {
                }
            });

            mTorneRelRewardedAds.loadReward();

        }

    }

    @Override
    public boolean isAdAvailable(@NotNull AdData adData) {
        return mIsAdAvailable;
    }
}
