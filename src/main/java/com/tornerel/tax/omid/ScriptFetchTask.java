/*
 * run does no work itself: it starts a new Thread on each call and returns at once, and the fetch
 * and the callback both run on that thread. If fetch throws, the callback is skipped and the
 * failure is only logged at debug level. An exception thrown by the callback is caught and logged
 * the same way.
 */
package com.tornerel.tax.omid;

import com.tornerel.tax.log.LogUtil;

/** Fetches the verification script on a background thread and hands it to the callback. */
public class ScriptFetchTask implements Runnable {
    public final ScriptFetcher fetcher;
    public final String url;
    public final Callback callback;

    public ScriptFetchTask(ScriptFetcher fetcher, String url, Callback callback) {
        this.fetcher = fetcher;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String script = fetcher.fetch(url);
                    callback.onScriptFetched(script);
                } catch (Exception e) {
                    LogUtil.d("ScriptFetchTask", "verification script not loaded: " + e);
                }
            }
        }).start();
    }

    public interface Callback {
        void onScriptFetched(String script);
    }
}
