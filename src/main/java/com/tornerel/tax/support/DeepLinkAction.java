/*
 * Sorts a link by its scheme and host and opens it with a matching Android intent. Each constant
 * pairs a test, shouldTryHandlingUrl, with an action, handleUrl. The shared helpers split links
 * into three kinds: http(s), deep links (any other non-empty scheme except about) and about links.
 * handleUrl receives the DeepLinkHandler so that a fallback link can be routed through it again.
 */
package com.tornerel.tax.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public enum DeepLinkAction {
    HANDLE_PHONE_SCHEME {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return "tel".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        public void handleUrl(DeepLinkHandler handler, Context context, Uri uri) throws Exception {
            // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the
            // user.
            startActivity(context, new Intent(Intent.ACTION_DIAL, uri));
        }
    },
    OPEN_APP_MARKET {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            String host = uri.getHost();
            // Accepts market: links and http(s) links to either store host, comparing without
            // case; for example https with host PLAY.google.com passes.
            return "market".equalsIgnoreCase(uri.getScheme())
                    || (isHttp(uri) && ("play.google.com".equalsIgnoreCase(host) || "market.android.com".equalsIgnoreCase(host)));
        }

        @Override
        public void handleUrl(DeepLinkHandler handler, Context context, Uri uri) throws Exception {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (isHttp(uri)) {
                // store web links go to the store app, not the browser
                intent.setPackage(PLAY_STORE_PACKAGE);
            }
            startActivity(context, intent);
        }
    },
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Every http(s) link passes this test, store links included, so a store link reaches
            // OPEN_APP_MARKET only if that constant is asked first.
            return isHttp(uri);
        }

        @Override
        public void handleUrl(DeepLinkHandler handler, Context context, Uri uri) throws Exception {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE limits the match to activities that declare they can be opened
            // from a link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(context, intent);
        }
    },
    FOLLOW_DEEP_LINK_WITH_FALLBACK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // The && order checks isHierarchical before getQueryParameter, which throws on opaque
            // URIs such as mailto:x; a myapp-scheme link with a non-empty fallback_url parameter
            // passes.
            return isDeepLink(uri) && uri.isHierarchical()
                    && !TextUtils.isEmpty(uri.getQueryParameter(FALLBACK_URL));
        }

        @Override
        public void handleUrl(DeepLinkHandler handler, Context context, Uri uri) throws Exception {
            // Only ActivityNotFoundException triggers the fallback; any other failure from
            // startActivity reaches the caller unchanged.
            try {
                startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                String fallbackUrl = uri.getQueryParameter(FALLBACK_URL);
                // The fallback goes back through the handler, so it can be any link the handler
                // accepts, such as an http page; a false result becomes an exception so the caller
                // sees the failure.
                if (!handler.handleUrl(context, fallbackUrl)) {
                    throw new Exception("fallback url not handled: " + fallbackUrl);
                }
            }
        }
    },
    FOLLOW_DEEP_LINK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Catches every deep link, including those that also carry a fallback_url.
            return isDeepLink(uri);
        }

        @Override
        public void handleUrl(DeepLinkHandler handler, Context context, Uri uri) throws Exception {
            startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    },
    NOOP {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // about: links are accepted and then ignored, so no app is asked to open them.
            return "about".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        public void handleUrl(DeepLinkHandler handler, Context context, Uri uri) {
        }
    };

    /**
     * Query parameter that names the link to try when no app handles the deep link.
     */
    static final String FALLBACK_URL = "fallback_url";
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public abstract boolean shouldTryHandlingUrl(Uri uri);

    public abstract void handleUrl(DeepLinkHandler handler, Context context, Uri uri) throws Exception;

    static boolean isHttp(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    static boolean isDeepLink(Uri uri) {
        // A null or empty scheme, as in a bare path, does not count as a deep link.
        return !TextUtils.isEmpty(uri.getScheme()) && !isHttp(uri) && !"about".equalsIgnoreCase(uri.getScheme());
    }

    static void startActivity(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
