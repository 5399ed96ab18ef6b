/*
 * Tries a URL against a set of DeepLinkAction values and reports the outcome to a listener.
 * handleUrl walks the actions in enum declaration order, which is how an EnumSet iterates. The
 * first action whose shouldTryHandlingUrl accepts the URI and whose handleUrl returns without
 * throwing wins; an action that throws is logged and the next one is tried. The handled flag
 * guards onHandled, and a null, empty or unmatched URL ends in onFailed through reportFailure.
 */
package com.tornerel.tax.support;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;

import java.util.EnumSet;
import java.util.Iterator;

public class DeepLinkHandler {
    public EnumSet<DeepLinkAction> actions;
    /**
     * Listener that ignores both outcomes, for callers that do not need results.
     */
    public static final DeepLinkListener NOOP_LISTENER = new DeepLinkListener() {
        public void onFailed(String url, DeepLinkAction action) {
        }

        public void onHandled(String url, DeepLinkAction action) {
        }
    };
    public static final EnumSet<DeepLinkAction> DEFAULT_ACTIONS;
    public DeepLinkListener listener;
    public boolean handled;

    public DeepLinkHandler(EnumSet<DeepLinkAction> actions, DeepLinkListener listener) {
        // Copied, so later changes to the caller's set do not change which actions are tried; an
        // empty EnumSet is accepted, while null throws NullPointerException.
        this.actions = EnumSet.copyOf(actions);
        this.listener = listener;
        this.handled = false;
    }

    public static DeepLinkListener getNoopListener() {
        return NOOP_LISTENER;
    }

    public boolean handleUrl(Context context, String url) {
        // Stays NOOP unless some action accepts the URI, so the failure report names the last
        // accepting action that threw, or NOOP when none matched.
        DeepLinkAction action = DeepLinkAction.NOOP;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Iterator<DeepLinkAction> iterator = this.actions.iterator();

            while(iterator.hasNext()) {
                DeepLinkAction candidate = iterator.next();
                if (candidate.shouldTryHandlingUrl(uri)) {
                    action = candidate;

                    try {
                        candidate.handleUrl(this, context, uri);
                        if (!this.handled) {
                            this.listener.onHandled(uri.toString(), candidate);
                            this.handled = true;
                        }

                        // Success ends the search even when handled was already true and the
                        // listener is not called again.
                        return true;
                    } catch (Exception e) {
                        LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                    }
                }
            }

            StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-29, 96});
        } else {
            StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        }

        this.reportFailure(url, action, null);
        return false;
    }

    /**
     * A null action is replaced with NOOP, so onFailed never receives null from this method.
     */
    public final void reportFailure(String url, DeepLinkAction action, Throwable throwable) {
        if (action == null) {
            action = DeepLinkAction.NOOP;
        }

        this.listener.onFailed(url, action);
    }

    static {
        // Because an EnumSet iterates in declaration order, the order written here does not set
        // priority.
        DEFAULT_ACTIONS = EnumSet.of(DeepLinkAction.HANDLE_PHONE_SCHEME, DeepLinkAction.OPEN_APP_MARKET, DeepLinkAction.OPEN_NATIVE_BROWSER, DeepLinkAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, DeepLinkAction.FOLLOW_DEEP_LINK);
    }

    public interface DeepLinkListener {
        void onFailed(String url, DeepLinkAction action);

        void onHandled(String url, DeepLinkAction action);
    }
}
