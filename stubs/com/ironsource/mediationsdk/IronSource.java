// Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk.IronSource), the ad
// mediation host. Every unit fills at once: each call answers through the registered listeners on
// the main thread, and each shown or loaded ad hands an ImpressionData to the impression listeners.
// The revenue of an impression is the system property "ironsource.revenue" (default 0.01).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class IronSource {

  public enum AD_UNIT {
    REWARDED_VIDEO, INTERSTITIAL, BANNER
  }

  private static final String TAG = "IronSource";
  private static final String NETWORK = "ironSource";

  private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
  private static LevelPlayRewardedVideoListener rewardedVideoListener;
  private static LevelPlayInterstitialListener interstitialListener;
  private static boolean rewardedVideoAvailable;
  private static boolean interstitialReady;

  static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public static void addImpressionDataListener(ImpressionDataListener listener) {
    impressionListeners.add(listener);
  }

  /**
   * setConsent, setMetaData, setAdaptersDebug and setNetworkData only log here, while the real SDK
   * keeps and applies each value.
   */
  public static void setConsent(boolean consent) {
    Log.d(TAG, "setConsent " + consent);
  }

  public static void setMetaData(String key, String value) {
    Log.d(TAG, "setMetaData " + key + "=" + value);
  }

  public static void setAdaptersDebug(boolean enabled) {
    Log.d(TAG, "setAdaptersDebug " + enabled);
  }

  public static void setNetworkData(String network, JSONObject data) {
    Log.d(TAG, "setNetworkData " + network + " " + data);
  }

  public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
    rewardedVideoListener = listener;
  }

  public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
    interstitialListener = listener;
  }

  /**
   * Unlike the real SDK, init sets nothing up: it only logs and reports completion.
   */
  public static void init(Context context, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
    Log.d(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
    post(listener::onInitializationComplete);
  }

  /**
   * Only logs; the real call opens the test suite screen.
   */
  public static void launchTestSuite(Context context) {
    Log.d(TAG, "launchTestSuite for " + context.getPackageName());
  }

  public static void loadRewardedVideo() {
    post(() -> {
      rewardedVideoAvailable = true;
      if (rewardedVideoListener != null) {
        rewardedVideoListener.onAdAvailable(new AdInfo());
      }
    });
  }

  public static boolean isRewardedVideoAvailable() {
    return rewardedVideoAvailable;
  }

  public static void showRewardedVideo() {
    post(() -> {
      if (!rewardedVideoAvailable) {
        rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo());
        return;
      }
      rewardedVideoAvailable = false;
      AdInfo adInfo = new AdInfo();
      rewardedVideoListener.onAdOpened(adInfo);
      impression("rewarded_video", "DefaultRewardedVideo");
      // Here the reward always lands between open and close, while the real SDK may report reward
      // and close in either order.
      rewardedVideoListener.onAdRewarded(new Placement("DefaultRewardedVideo"), adInfo);
      rewardedVideoListener.onAdClosed(adInfo);
    });
  }

  public static void loadInterstitial() {
    post(() -> {
      interstitialReady = true;
      if (interstitialListener != null) {
        interstitialListener.onAdReady(new AdInfo());
      }
    });
  }

  public static boolean isInterstitialReady() {
    return interstitialReady;
  }

  public static void showInterstitial() {
    post(() -> {
      if (!interstitialReady) {
        interstitialListener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo());
        return;
      }
      interstitialReady = false;
      AdInfo adInfo = new AdInfo();
      interstitialListener.onAdOpened(adInfo);
      interstitialListener.onAdShowSucceeded(adInfo);
      impression("interstitial", "DefaultInterstitial");
      interstitialListener.onAdClosed(adInfo);
    });
  }

  /**
   * The size is ignored, unlike the real SDK, which lays the banner out at that size.
   */
  public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
    return new IronSourceBannerLayout(activity);
  }

  public static void loadBanner(IronSourceBannerLayout banner) {
    post(() -> {
      if (banner.getLevelPlayBannerListener() != null) {
        banner.getLevelPlayBannerListener().onAdLoaded(new AdInfo());
      }
      impression("banner", "DefaultBanner");
    });
  }

  private static void impression(String adUnit, String placement) {
    Double revenue = Double.valueOf(System.getProperty("ironsource.revenue", "0.01"));
    ImpressionData data = new ImpressionData(UUID.randomUUID().toString(), adUnit, NETWORK, placement, revenue);
    for (ImpressionDataListener listener : impressionListeners) {
      listener.onImpressionSuccess(data);
    }
  }
}
