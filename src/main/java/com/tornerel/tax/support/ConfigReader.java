package com.tornerel.tax.support;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.tornerel.tax.identity.config.ConfigEntry;

import java.lang.reflect.Method;
import java.util.EnumSet;

public class ConfigReader {

    /** The links handed to other apps rather than loaded as web pages. */
    public static final EnumSet<DeepLinkAction> SPECIAL_ACTIONS = EnumSet.of(DeepLinkAction.HANDLE_PHONE_SCHEME,
            DeepLinkAction.OPEN_APP_MARKET, DeepLinkAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, DeepLinkAction.FOLLOW_DEEP_LINK);

    /**
     * Reads the advertising id and the limit-ad-tracking flag from Google Play services. Blocks, so it runs
     * off the main thread; throws when Play services are missing.
     */
    public static ConfigEntry readAdvertisingIdInfo(Context context) throws Exception {
        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        Method getId = info.getClass().getMethod("getId");
        Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
        return new ConfigEntry((String) getId.invoke(info), (Boolean) isLimited.invoke(info));
    }

    /** Cached reports are resent only while the device is online. */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether an installed app can open the link. */
    public static boolean isLaunchable(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            return intent.resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the link in the app, store or browser that handles it. */
    public static void launch(Context context, String url) {
        new DeepLinkHandler(DeepLinkHandler.DEFAULT_ACTIONS, DeepLinkHandler.getNoopListener()).handleUrl(context, url);
    }

    public static boolean isSpecialUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        for (DeepLinkAction action : SPECIAL_ACTIONS) {
            if (action.shouldTryHandlingUrl(uri)) {
                return true;
            }
        }
        return false;
    }

    /** Hands a special link to the app that handles it; the web view (if any) stays on its page. */
    public static void openSpecialUrl(Context context, WebView webView, String url) {
        launch(context, url);
    }
}
