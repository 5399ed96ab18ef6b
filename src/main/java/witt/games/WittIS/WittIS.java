/*
 * Connects a Unity game to the IronSource LevelPlay SDK for rewarded, interstitial and banner ads,
 * with the Amazon ad SDK supplying a bid before each banner load. Unity calls the static methods
 * at the bottom, which all forward to one lazily created instance. init parses a JSON config into
 * the public fields, then on the main thread registers listeners and starts IronSource. When
 * IronSource reports initialization complete, it registers Amazon, builds the banner view and
 * starts the first interstitial and rewarded loads. Load, show, reward and close events become
 * AdStates codes, serialized with Gson and sent to the Unity object WittLibs, method AdsDelegate;
 * impression revenue goes to WittAdCommon.
 */
package witt.games.WittIS;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.amazon.device.ads.SDKUtilities;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import witt.games.WittAdCommon.WittAdCommon;
import witt.games.WittCommon.AdEventDataInfo;
import witt.games.WittCommon.AdStates;
import witt.games.WittUtils.WittUtils;

/**
 * Implements ImpressionDataListener so that _initIS can register this same instance for the
 * revenue callbacks handled in onImpressionSuccess.
 */
public class WittIS implements ImpressionDataListener {
    /**
     * Created on the first getInstance call. Every static Unity entry point goes through it, so
     * all calls share one set of keys, listeners, banner view and show flag.
     */
    private static WittIS instance    = null;
    public     static String TAG       = "WittIS";
    /**
     * Set to true only inside the IronSource init-complete callback, and never reset afterwards.
     */
    public     static boolean InitOK   = false;
    
    /**
     * Read only while the main-thread part of _initIS builds the ad quality config. setDebug must
     * therefore run before that step for test mode and INFO logging to apply.
     */
    private boolean canDebug = false;
    
    /**
     * Filled by _initIS from the JSON config and empty until then. The Amazon banner UID is read
     * later by preloadBannerAd and by the banner bid callback.
     */
    public String AdsAppKey        = "";
    public String RewardvideoID    = "";
    public String InterstitialID   = "";
    public String BannerID         = "";
    public String Amazon_AppKey    = "";
    public String Amazon_Banner_UID   = "";
    public String Amazon_Interstitial_UID = "";
    public String Amazon_Rewarded_UID = "";
    public String App_Ver   = "";
    public String AppStoreUrl = "";
    /**
     * A value of 1 puts the banner container at the bottom of the screen; any other value puts it
     * at the top.
     */
    public int Bannerstyle = 0;
    public int FBLogStyle = 0;

    /**
     * Assigned by _initIS from WittUtils.getCurrentActivity(). Its application context is what the
     * IronSource, ad quality and Amazon inits receive.
     */
    public static Activity mActivity;
    /**
     * Package-private, so code outside the package gets the instance through getInstance.
     */
    WittIS() {
    }
    public static WittIS getInstance() {
        if (instance == null) {
            instance = new WittIS();
        }
        return instance;
    }
    /**
     * Every key read below must be present in the JSON object. Gson's get returns null for an
     * absent key, so the chained getAsString or getAsInt then throws and init stops before any SDK
     * is touched. An example input is {"AdsAppKey":"k", ..., "Bannerstyle":1, "FBLogStyle":0} with
     * all twelve keys.
     */
    public void _initIS(String adconfigs) {
        Log.d(TAG, "_initIS " + adconfigs);
        mActivity = WittUtils.getCurrentActivity();
        // Captured in a local so the init-complete callback can still pass the same context to
        // initAmazon and initBanner.
        Context mContext = mActivity.getApplicationContext();
        JsonElement  jsonElement = JsonParser.parseString(adconfigs);
        String AdsAppKey        = jsonElement.getAsJsonObject().get("AdsAppKey").getAsString();
        String RewardvideoID    = jsonElement.getAsJsonObject().get("RewardvideoID").getAsString();
        String InterstitialID   = jsonElement.getAsJsonObject().get("InterstitialID").getAsString();
        String BannerID         = jsonElement.getAsJsonObject().get("BannerID").getAsString();
        String Amazon_AppKey    = jsonElement.getAsJsonObject().get("Amazon_AppKey").getAsString();
        String Amazon_Banner_UID   = jsonElement.getAsJsonObject().get("Amazon_Banner_UID").getAsString();
        String Amazon_Interstitial_UID = jsonElement.getAsJsonObject().get("Amazon_Interstitial_UID").getAsString();
        String Amazon_Rewarded_UID = jsonElement.getAsJsonObject().get("Amazon_Rewarded_UID").getAsString();
        String App_Ver   = jsonElement.getAsJsonObject().get("App_Ver").getAsString();
        String AppStoreUrl = jsonElement.getAsJsonObject().get("AppStoreUrl").getAsString();
        // The two integers are written straight to the fields. The strings go to locals first and
        // are copied to the fields below.
        Bannerstyle = jsonElement.getAsJsonObject().get("Bannerstyle").getAsInt();
        FBLogStyle = jsonElement.getAsJsonObject().get("FBLogStyle").getAsInt();
        Log.d(TAG, String.format("Adsappkey : %s \nRewardvideoID:%s, \nInterstitialID:%s \nBannerID:%s ",AdsAppKey,RewardvideoID,InterstitialID,BannerID));
        Log.d(TAG, String.format("Amazon_AppKey: %s ",Amazon_AppKey));
        Log.d(TAG, String.format("Bannerstyle:%d  ",Bannerstyle));
        Log.d(TAG, String.format("FBLogStyle:%d",FBLogStyle));
        // The fields must be filled before the main-thread runnable runs, because initAmazon,
        // preloadBannerAd and the banner bid callback read the fields rather than these locals.
        this.AdsAppKey      = AdsAppKey;
        this.RewardvideoID  = RewardvideoID;
        this.InterstitialID = InterstitialID;
        this.BannerID       = BannerID;
        this.Amazon_AppKey  = Amazon_AppKey;
        this.Amazon_Banner_UID = Amazon_Banner_UID;
        this.Amazon_Interstitial_UID = Amazon_Interstitial_UID;
        this.Amazon_Rewarded_UID = Amazon_Rewarded_UID;
        this.App_Ver = App_Ver;
        this.AppStoreUrl = AppStoreUrl;
        // Inside the anonymous classes, this refers to the Runnable or the listener, so the outer
        // instance is captured as that.
        WittIS that = this;
        Log.d(TAG, "Java init key:" + AdsAppKey);
        WittUtils.runSafelyOnMainThread(mActivity, new Runnable() {
            @Override
            public void run() {
                // Listeners are registered before IronSource.init. The first interstitial and
                // rewarded loads, started from the init-complete callback, therefore already
                // report to rewardLs and InterstitialLs.
                IronSource.addImpressionDataListener(that);
                IronSource.setConsent(true);
                IronSource.setMetaData("do_not_sell","true");
                IronSource.setLevelPlayRewardedVideoListener(rewardLs);
                IronSource.setLevelPlayInterstitialListener(InterstitialLs);
                ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
                // Test mode and INFO logging are applied only when setDebug(true) ran before this
                // point.
                if(that.canDebug)
                {
                    builder.setTestMode(true); // set the test mode - only for testing and debugging
                    builder.setLogLevel(ISAdQualityLogLevel.INFO);//set the  debugging level of the AdQuality SDK log
                }
                builder.setAdQualityInitListener(new ISAdQualityInitListener() {
                    @Override
                    public void adQualitySdkInitSuccess() {
                        Log.d(TAG, "AdQualityInitListener adQualitySdkInitSuccess");
                    }

                    @Override
                    public void adQualitySdkInitFailed(ISAdQualityInitError error, String reason) {
                        Log.d(TAG, "AdQualityInitListener adQualitySdkInitFailed "+ error + " message: " + reason);
                    }
                });
                ISAdQualityConfig mISAdQualityConfig = builder.build();
                // The ad quality SDK gets the local AdsAppKey, which holds the same value as
                // that.AdsAppKey passed to IronSource.init below.
                IronSourceAdQuality.getInstance().initialize(mContext, AdsAppKey, mISAdQualityConfig);
                // The trailing ad unit arguments limit init to interstitial, rewarded video and
                // banner.
                IronSource.init(mContext, that.AdsAppKey, new InitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        Log.d(TAG, "Java onInitializationComplete:");
                        // Order matters here. Unity hears InitOk first. Amazon is registered
                        // before initBanner, whose first bid request goes through the Amazon SDK.
                        // Then the interstitial and rewarded loads are queued, each delayed 1000
                        // ms.
                        WittIS.InitOK = true;
                        SendAdState(AdStates.InitOk);
                        that.initAmazon(mContext);
                        that.initBanner(mContext);
                        that.preloadInterstialAd_inner();
                        that.preloadRewardedAd_inner();
                    }
               }, IronSource.AD_UNIT.INTERSTITIAL,IronSource.AD_UNIT.REWARDED_VIDEO,IronSource.AD_UNIT.BANNER);
            }
        });
    }
    /**
     * Registers the Amazon app key with the given context, sets the network info, declares MRAID
     * versions 1.0 to 3.0 and selects the custom MRAID policy.
     */
    public void initAmazon(Context context)
    {
        AdRegistration.getInstance(Amazon_AppKey, context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }
    /**
     * Reached from showDebugger. It turns on adapter debug logging, runs the integration check
     * against the current activity itself, and opens the test suite with that activity's
     * application context.
     */
    public void validateIntegration()
    {
        Log.d(TAG, "Java validateIntegration");
        IronSource.setAdaptersDebug(true);
        Context mContext = WittUtils.getCurrentActivity();
        IntegrationHelper.validateIntegration(mContext);
        IronSource.launchTestSuite(mContext.getApplicationContext());
    }
    /**
     * As a field initializer, this listener exists from construction, so _initIS can register it
     * at any time.
     */
    LevelPlayRewardedVideoListener rewardLs = new LevelPlayRewardedVideoListener() {
        @Override
        public void onAdAvailable(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdAvailable");
            // The attempt counter is reset whenever an ad becomes available and increased on each
            // unavailable report.
            rewardretryAttempt = 0;
            SendAdState(AdStates.Reward_LoadSuccess);
        }

        @Override
        public void onAdUnavailable() {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdUnavailable");
            // Each unavailable report queues another load 1000 ms later. While no ad can be
            // filled, this cycle of load and unavailable repeats about once per second.
            SendAdState(AdStates.Reward_LoadFailed);
            rewardretryAttempt++;
            preloadRewardedAd_inner();
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdOpened");
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdShowFailed");
            // A failed show is reported as Reward_PlayError and a fresh load is queued, so the
            // next show has a chance to find an ad.
            SendAdState(AdStates.Reward_PlayError);
            preloadRewardedAd_inner();
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdClicked");
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdRewarded");
            // The reward and the close arrive as separate events. Unity can receive
            // Reward_Completed and then Reward_Closed for the same ad.
            SendAdState(AdStates.Reward_Completed);
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayRewardedVideoListener onAdClosed");
            SendAdState(AdStates.Reward_Closed);
            // The closed ad is used up, so the next one is requested right away.
            preloadRewardedAd_inner();
        }
    };
    /**
     * The handler runs on the main Looper, so Unity's thread needs none. After 1000 ms the load is
     * moved to the UI thread.
     */
    public void preloadRewardedAd_inner()
    {
        // Each call posts its own delayed load. Overlapping triggers, such as a close followed by
        // an unavailable report, produce several load calls.
        Log.d(TAG, "Java preloadRewardedAd_inner");
        
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WittUtils.runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IronSource.loadRewardedVideo();
                    }
                });
            }
        }, 1000);
    }
    public void showRewardAd_inner(String placementName)
    {
        Log.d(TAG, "Java showRewardAd_inner");
        // Availability is checked on the calling thread. When nothing is ready, Unity gets
        // Reward_PlayError at once and this method requests no new load.
        if (isRewardAdReady_inner()) {
            WittUtils.runSafelyOnUiThread(WittUtils.getCurrentActivity(), new Runnable() {
                @Override
                public void run() {
                    IronSource.showRewardedVideo();
                }
            });
        }
        else{
            SendAdState(AdStates.Reward_PlayError);
        }
    }
    public boolean isRewardAdReady_inner()
    {
        return IronSource.isRewardedVideoAvailable();
    }
    
    /**
     * retryAttempt serves the interstitial listener and rewardretryAttempt the rewarded one. Each
     * is zeroed on a successful load and increased by one on each failed load.
     */
    private int retryAttempt;
    private int rewardretryAttempt;
    /**
     * Mirrors the rewarded listener with the interstitial codes: LoadSuccess, LoadFailed,
     * PlayError and Closed. Every failure or close queues a delayed reload.
     */
    LevelPlayInterstitialListener InterstitialLs = new LevelPlayInterstitialListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdReady");
            retryAttempt = 0;
            SendAdState(AdStates.LoadSuccess);
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdLoadFailed");
            SendAdState(AdStates.LoadFailed);
            retryAttempt++;
            // A failed load leads to another load 1000 ms later, so loading keeps retrying about
            // once per second until one succeeds.
            preloadInterstialAd_inner();
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdOpened");
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdShowSucceeded");
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdShowFailed");
            SendAdState(AdStates.PlayError);
            // After a show failure, a reload is queued so the next show request has an ad to use.
            preloadInterstialAd_inner();
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdClicked");
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayInterstitialListener onAdClosed");
            // Closing uses up the interstitial. Closed is sent to Unity and the next ad is
            // requested.
            SendAdState(AdStates.Closed);
            preloadInterstialAd_inner();
        }
    };

    /**
     * Same delayed reload as the rewarded preload: 1000 ms on the main Looper, then the load
     * runs on the UI thread.
     */
    public void preloadInterstialAd_inner()
    {
        Log.d(TAG, "Java preloadInterstialAd_inner");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WittUtils.runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IronSource.loadInterstitial();
                    }
                });
            }
        }, 1000);
    }
    public void showInterstialAd_inner(String placementName)
    {
        // Readiness is checked before the show is posted to the UI thread. If nothing is ready,
        // Unity is told PlayError at once and no load is started here.
        boolean bok = isInterstitialReady_inner();
        Log.d(TAG, "Java showInterstialAd_inner: " + String.valueOf(bok));
        if (bok) {
            WittUtils.runSafelyOnUiThread(WittUtils.getCurrentActivity(), new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial();
                }
            });
        }
        else{
            SendAdState(AdStates.PlayError);
        }
    }
    public boolean isInterstitialReady_inner()
    {
        return IronSource.isInterstitialReady();
    }
    ///banners
    IronSourceBannerLayout banner;
    /**
     * One Amazon request object is reused for every banner bid. preloadBannerAd sets its size
     * again before each loadAd call.
     */
    DTBAdRequest adBannerLoader = new DTBAdRequest();
    /**
     * Built in initBanner just before the first preloadBannerAd call. Every Amazon banner bid,
     * whether it succeeds or fails, ends in one of its two methods, and each of those loads the
     * IronSource banner.
     */
    private DTBAdCallback amazonBannerAdCallBack = null;
    /**
     * The activity's content view is cast to FrameLayout. A new full-width FrameLayout holding a
     * SMART-size banner is then added on top of the content, at the top or bottom depending on
     * Bannerstyle. The first bid request follows, and the load path is Amazon bid, then the
     * callback, then IronSource.loadBanner.
     */
    public void initBanner(Context context)
    {
        Activity uactivity = WittUtils.getCurrentActivity();
        Log.d(TAG, "initBanner");
        WittIS that = this;
        WittUtils.runSafelyOnUiThread(uactivity, new Runnable() {
            @Override
            public void run() {
                View mview = WittUtils.getCurrentActivityView();
                // The cast throws ClassCastException if the current activity view is not a
                // FrameLayout, and then the banner is never created.
                that._rootlayout = (FrameLayout)mview;
                ViewGroup mgroup = new FrameLayout(uactivity.getApplicationContext());
                FrameLayout.LayoutParams rootparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (that.Bannerstyle == 1) {
                    rootparams.gravity = Gravity.BOTTOM;
                } else {
                    rootparams.gravity = Gravity.TOP;
                }
                // The listener is attached before the banner is added to the layout and before any
                // load is requested, so the first onAdLoaded reaches bannerLs.
                banner = IronSource.createBanner(uactivity,ISBannerSize.SMART);
                banner.setLevelPlayBannerListener(that.bannerLs);
                banner.setBackgroundColor(Color.TRANSPARENT);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mgroup.addView(banner,0,params);
                uactivity.addContentView(mgroup,rootparams);
                
                // Each Amazon banner result passes through here, including results from bids
                // started later by preloadBannerAd. The result is either passed to IronSource as
                // bid data or skipped, and in both cases a banner load follows.
                that.amazonBannerAdCallBack = new DTBAdCallback() {
                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        if (banner == null) {
                            Log.d(TAG, "Amazon onSuccess but adview is null");
                            return;
                        }
                        /* Get the pricepoint information of the bid request and use that in the request */
                        
                        JSONObject impressionObject = new JSONObject();
                        
                        try {
                            // The bid info, price point, slot UID and the first returned ad's
                            // width and height are packed under the banner ad unit's name. They
                            // are then handed to IronSource as network data for "APS" before the
                            // load.
                            impressionObject.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                            impressionObject.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                            impressionObject.put("uuid", that.Amazon_Banner_UID);
                            impressionObject.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                            impressionObject.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());
                            JSONObject impressionData = new JSONObject();
                            impressionData.put(IronSource.AD_UNIT.BANNER.toString(), impressionObject);
                            IronSource.setNetworkData("APS", impressionData);
                        } catch (JSONException e) {/* No Action Needed */}
                        
                        /* Send new bid request for IronSource */
                        WittUtils.runSafelyOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IronSource.loadBanner(banner);
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        
                        if (banner == null) {
                            Log.d(TAG, "Amazon onSuccess but adview is null");
                            return;
                        }
                        /* Send new bid request for IronSource */
                        WittUtils.runSafelyOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IronSource.loadBanner(banner);
                            }
                        });
                    }
                };
                that.preloadBannerAd();
            }
        });
    }
    /**
     * onAdLoaded makes the banner's visibility match bShowBanner, because Unity may have called
     * show or hide before any ad arrived. Example: hideBanner runs before the first load, so
     * bShowBanner is false. The banner is VISIBLE once loaded, so hideBanner_inner sets it to
     * GONE.
     */
    LevelPlayBannerListener bannerLs = new LevelPlayBannerListener() {
        @Override
        public void onAdLoaded(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayBannerListener onAdLoaded");
            SendAdState(AdStates.Banner_LoadSuccess);
            int showCur = banner.getVisibility();
            Log.d(TAG, "onAdLoaded bShowBanner: " + String.valueOf(bShowBanner) + " now visible :" + String.valueOf(showCur));
            if(bShowBanner)
            {
                if(showCur != View.VISIBLE)
                {
                    showBanner_inner();
                }
            }
            else
            {
                if (showCur == View.VISIBLE) {
                    hideBanner_inner();
                }
            }
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            Log.d(TAG, "LevelPlayBannerListener onAdLoadFailed");
            SendAdState(AdStates.Banner_LoadFailed);
            // A failed banner load starts a new Amazon bid at once. There is no 1000 ms delay
            // here, unlike the interstitial and rewarded reloads.
            preloadBannerAd();
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayBannerListener onAdClicked");
        }

        @Override
        public void onAdLeftApplication(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayBannerListener onAdLeftApplication");
        }

        @Override
        public void onAdScreenPresented(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayBannerListener onAdScreenPresented");
        }

        @Override
        public void onAdScreenDismissed(AdInfo adInfo) {
            Log.d(TAG, "LevelPlayBannerListener onAdScreenDismissed");
        }
    };
    /* logic data for inter banner */
    boolean bShowBanner = false;
    /**
     * Holds the activity content view that initBanner cast to FrameLayout.
     */
    private FrameLayout _rootlayout = null;

    /**
     * Requests an Amazon 320x50 bid for the configured banner slot. The answer arrives in
     * amazonBannerAdCallBack, which then loads the IronSource banner.
     */
    void preloadBannerAd() 
    {
        Activity uactivity = WittUtils.getCurrentActivity();
        Log.d(TAG, "preloadBannerAd");
        WittIS that = this;
        WittUtils.runSafelyOnUiThread(uactivity, new Runnable() {
            @Override
            public void run() {
                String bannerSlotFakeUUID = Amazon_Banner_UID;
                DTBAdSize bannerAdSize_320x50 = new DTBAdSize(320, 50, bannerSlotFakeUUID);
                adBannerLoader.setSizes(bannerAdSize_320x50);
                /* Load a banner ad */
                adBannerLoader.loadAd(that.amazonBannerAdCallBack);
            }
        });
    }

    public void loadBanner_inner()
    {
        // Before initBanner has created the banner, this call does nothing. The first banner load
        // comes from initBanner itself.
        if(this.banner != null)
        {
            preloadBannerAd();
        }
    }

    public void showBanner_inner()
    {
        // The flag is set even while the banner is null, so onAdLoaded can still show the banner
        // once it exists and loads.
        bShowBanner = true; //set logic data for show banner
        if(this.banner != null)
        {
            WittUtils.runSafelyOnUiThread(WittUtils.getCurrentActivity(), new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showBanner_inner");
                    banner.setVisibility(View.VISIBLE);
                }
            });
            
        }
    }
    public void hideBanner_inner()
    {
        // Cleared even while the banner is null, so a banner that loads later is hidden by
        // onAdLoaded.
        bShowBanner = false; //cancel the logic data that for show banner
        if(this.banner != null)
        {
            WittUtils.runSafelyOnUiThread(WittUtils.getCurrentActivity(), new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hideBanner_inner");
                    banner.setVisibility(View.GONE);
                }
            });
        }
    }

    
    /* 上报广告收益数据*/
    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        // Revenue is mapped by ad unit. "interstitial" becomes AdType 1 and adds to the
        // interstitial count, "rewarded_video" becomes AdType 2 and adds to the rewarded count.
        // Any other unit keeps AdType 0 and adds to neither count. The filled record is then
        // passed to DealAdRecordRevenue.
        if (impressionData != null) {
            // The full impression data is used only for the log line below.
            JSONObject alldata = impressionData.getAllData();
            Log.d(TAG, "onImpressionSuccess:alldasta: " + alldata.toString());
            AdEventDataInfo data = new AdEventDataInfo();
            data.adState = AdStates.Ad_Revenue;
            data.Revenue = impressionData.getRevenue();
            String adunit = impressionData.getAdUnit();
            data.ad_format = adunit;
            int adctype = 0;
            Log.d(TAG, "getAdUnit ： " + adunit);
            Log.d(TAG, "getAuctionId : " + impressionData.getAuctionId());
            Log.d(TAG, "Revenue :"+data.Revenue.toString());
            if(adunit.compareTo("interstitial") == 0)
            {
                adctype =  1; // interstitial
                WittAdCommon.getInstance().DoCompleteInterstitialAdsCount();
            }
            else if(adunit.compareTo("rewarded_video") == 0)
            {
                adctype =  2; // rewarded video
                WittAdCommon.getInstance().DoCompleteRewardAdsCount();
            }
            data.ad_PLATFORM = "ironSource";
            data.AdType = adctype;
            data.ad_unit_name = impressionData.getAdUnit();
            data.NetworkName = impressionData.getAdNetwork();
            data.placement = impressionData.getPlacement();
            data.ad_source = impressionData.getAdNetwork();
            WittAdCommon.getInstance().DealAdRecordRevenue(data);
        }
    }

    
   /***********************************************UNITY API Functions**********************************************/
    
    /* unity call back */
    public static void SendAdState(int adstate) {
        // Only adState is set; every other field keeps the default of a new AdEventDataInfo. The
        // object becomes JSON and is delivered to AdsDelegate on WittLibs.
        AdEventDataInfo data = new AdEventDataInfo();
        data.adState = adstate;
        /* 序列化 */
        Gson mGson = new Gson();
        String gsonData = mGson.toJson(data);
        Log.d(TAG, "AdState:" + String.valueOf(adstate));
        /* 发送至 unity类:WittLibs， 方法 AdsDelegate */
        WittUtils.SendMsgToUnity("WittLibs", "AdsDelegate", gsonData);
    }
    public static void SendAdState(AdEventDataInfo data) {
        // Sends an already filled record unchanged, to the same Unity target as the int overload.
        Gson mGson = new Gson();
        String gsonData = mGson.toJson(data);
        Log.d(TAG, "Java SendAdState:"+String.valueOf(data.adState));
        WittUtils.SendMsgToUnity("WittLibs", "AdsDelegate", gsonData);
    }
    
    /**
     * Posts _initIS to the UI thread. _initIS then parses the config and schedules the SDK setup
     * through runSafelyOnMainThread.
     */
    public static void init(String adconfigs) {
        WittUtils.runSafelyOnUiThread(WittUtils.getCurrentActivity(), new Runnable() {
            @Override
            public void run() {
                WittIS.getInstance()._initIS(adconfigs);
            }
        });
        
    }
    public static void hideBanner() {
        getInstance().hideBanner_inner();
    }

    public static void showBanner() {
        getInstance().showBanner_inner();
    }

    public static void preloadInterstialAd() {
        getInstance().preloadInterstialAd_inner();
    }

    public static void showInterstialAd(String placementName) {
        getInstance().showInterstialAd_inner(placementName);
    }
    public static boolean isInterstitialReady() {
        return getInstance().isInterstitialReady_inner();
    }
    public static void preloadRewardedAd() {
        getInstance().preloadRewardedAd_inner();
    }
    public static void showRewardAd(String placementName) {
        getInstance().showRewardAd_inner(placementName);
    }
    public static boolean isRewardAdReady() {
        return getInstance().isRewardAdReady_inner();
    }
    /**
     * Stores the debug flag. When the flag is true, it also sets IronSource's is_test_suite
     * metadata to "enable". Call it before init for the ad quality test mode to apply.
     */
    public static void setDebug(boolean bTest) {
        Log.d(TAG, "Call Java setDebug");
        getInstance().setDebug_inner(bTest);
        if(bTest == true)
        {
            IronSource.setMetaData("is_test_suite", "enable");
        }
    }
    /**
     * Runs the integration check and opens the IronSource test suite.
     */
    public static void showDebugger() {
        getInstance().validateIntegration();
    }
    public void setDebug_inner(boolean bTest) {
        this.canDebug = bTest;
    }

    /**
     * Starts a new Amazon bid and banner load. It does nothing until init has completed and the
     * banner exists.
     */
    public static void loadBanner() {
        Log.d(TAG, "loadBanner");
        getInstance().loadBanner_inner();
    }
    
}
