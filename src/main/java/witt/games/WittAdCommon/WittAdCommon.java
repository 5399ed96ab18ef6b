package witt.games.WittAdCommon;

import android.util.Log;

import witt.games.WittCommon.AdEventDataInfo;
import witt.games.WittIS.WittIS;
import witt.games.WittThinkingAnalytics.WittTA;

/**
 * Counts completed interstitial and rewarded ads and keeps the running total of ad revenue. Each
 * impression goes to the analytics event with that total and to Unity.
 */
public class WittAdCommon {
    public static String TAG = "WittAdCommon";
    private static WittAdCommon instance;

    private int completeInterstitialAdsCount = 0;
    private int completeRewardAdsCount = 0;
    private double totalRevenue = 0;

    public static WittAdCommon getInstance() {
        if (instance == null) {
            instance = new WittAdCommon();
        }
        return instance;
    }

    public void DoCompleteInterstitialAdsCount() {
        completeInterstitialAdsCount++;
        Log.d(TAG, "completed interstitial ads: " + completeInterstitialAdsCount);
    }

    public void DoCompleteRewardAdsCount() {
        completeRewardAdsCount++;
        Log.d(TAG, "completed reward ads: " + completeRewardAdsCount);
    }

    public void DealAdRecordRevenue(AdEventDataInfo data) {
        totalRevenue += data.Revenue;
        Log.d(TAG, "revenue " + data.Revenue + " total " + totalRevenue);
        WittTA.trackAds_ad_impression_revenue(data.placement, data.ad_source, data.ad_unit_name, data.ad_format, data.Revenue, totalRevenue);
        WittIS.SendAdState(data);
    }
}
