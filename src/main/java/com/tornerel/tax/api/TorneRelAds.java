package com.tornerel.tax.api;

import android.content.Context;
import android.net.Uri;

import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.ad.loader.BaseAdLoader;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.http2.ApiClient;
import com.tornerel.tax.http2.HttpClient;
import com.tornerel.tax.http2.RequestSpec;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.report2.EventReporter;
import com.tornerel.tax.storage.CacheWriter;
import com.tornerel.tax.support.ConfigKeys;
import com.tornerel.tax.support.MainThreadPoster;

import java.util.UUID;

import org.json.JSONObject;

/** The SDK's entry point. */
public class TorneRelAds {

  /** The system property that points the SDK at its server; its default is the address the SDK names. */
  public static final String SERVER_PROPERTY = "tornerel.server";

  private static Context context;

  private static String channel;

  private static int lgpdConsent;

  public static Context getContext() {
    return context;
  }

  /** The ad network's server: ad requests, the SDK config and the verification script. */
  public static String getServerUrl() {
    return System.getProperty(SERVER_PROPERTY, "https://203.0.113.10:8990");
  }

  /**
   * Starts the SDK once: keeps the application context, creates the event sink the SDK's reports
   * go to, and fetches the SDK config, whose answer starts the event store, uploader and crash
   * handler.
   */
  public static synchronized void init(Context ctx, String appKey) {
    if (ConfigManager.initialized.get()) {
      return;
    }
    context = ctx.getApplicationContext();
    ConfigManager manager = ConfigManager.getInstance();
    manager.context = context;
    manager.key = appKey;
    manager.configuration = new TorneRelAdsConfiguration();
    EventReporter reporter = new EventReporter(context);
    manager.callback = reporter;
    ConfigManager.initialized.set(true);

    RequestSpec request = newRequest(AdSessionFactory.getConfigUrl(context), "config");
    ApiClient.execute(request, 2, new CacheWriter(context, reporter));
  }

  public static boolean isInitialized() {
    return ConfigManager.initialized.get();
  }

  public static void setChannel(String channel) {
    TorneRelAds.channel = channel;
  }

  /** 1 when the user refused the use of device data, 0 when allowed. */
  public static void setLGPDConsent(int consent) {
    lgpdConsent = consent;
  }

  public static String getSdkVersion() {
    return ConfigKeys.resolve(ConfigKeys.PREFIX, ConfigKeys.VERSION_SUFFIX);
  }

  private static RequestSpec newRequest(String url, String label) {
    RequestSpec request = new RequestSpec(HttpClient.HttpRequest.HttpMethod.POST);
    request.url = url;
    request.headers = AdSessionFactory.buildHeaders();
    request.deviceParams = AdSessionFactory.buildDevice(context, ConfigManager.getInstance().key,
        UUID.randomUUID().toString());
    request.label = label;
    return request;
  }

  /** Makes the loader for an ad answer. */
  interface LoaderFactory {
    BaseAdLoader create(ConfigResponse config);
  }

  /**
   * Asks the ad server for the slot's ad. On the main thread, the answer goes to the loader the
   * factory makes, which reports to the relay; a refused or failed request goes to the relay.
   */
  static void requestAd(final String slotId, final AdEventListener relay, final LoaderFactory factory) {
    RequestSpec request = newRequest(getServerUrl() + "/ad?placementId=" + Uri.encode(slotId), "ad");
    ApiClient.execute(request, 2, new ApiClient.ResultListener() {
      @Override
      public void onResult(final int code, final String message, final String content) {
        MainThreadPoster.post(new Runnable() {
          @Override
          public void run() {
            if (content == null && message != null) {
              relay.onAdLoadFailed(TorneRelAdError.internalError(code + " " + message));
              return;
            }
            ConfigResponse config;
            try {
              config = ConfigResponse.fromJson(content == null ? new JSONObject() : new JSONObject(content));
            } catch (Exception e) {
              relay.onAdLoadFailed(TorneRelAdError.parseError(String.valueOf(e.getMessage())));
              return;
            }
            BaseAdLoader loader = factory.create(config);
            loader.listener = relay;
            loader.load();
          }
        });
      }
    });
  }
}
