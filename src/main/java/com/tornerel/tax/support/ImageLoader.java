/*
 * Loads images by URL into ImageViews, sharing one in-memory LRU cache. load tags the view with
 * the URL and serves a cache hit by posting an ImageDisplayTask. On a miss it downloads on a
 * single background thread, decodes with BitmapFactory, caches the result and posts the same task.
 * Since every call retags the view and ImageDisplayTask checks the tag, a view reused for a newer
 * URL ignores an older result.
 */
package com.tornerel.tax.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * One worker thread, so downloads run one at a time in submission order and queue behind a
     * slow one.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static LruCache<String, Bitmap> bitmapCache;
    public static int cacheSize;

    static {
        // memory cache limited to an eighth of the maximum heap
        cacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);
        // Capacity is in bytes because sizeOf returns byte counts; for example, a 256 MB maximum
        // heap gives 33,554,432 bytes (32 MB).
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // A bitmap whose size cannot be read counts as 0 bytes and takes no room in the
                // budget.
                int byteCnt = 0;
                try {
                    byteCnt = value.getByteCount();
                } catch (Exception e) {

                }
                return byteCnt;
            }
        };
    }

    /**
     * Same as the three-argument form with no callback, except that exceptions are printed instead
     * of reaching the caller.
     */
    public static void load(final ImageView imageView, final String key) {
        try {
            load(imageView, key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(final ImageView imageView, final String url, final BitmapCallback bitmapCallback) {
        // A null or empty URL returns before the tag is set, so the view keeps its old tag and no
        // callback runs.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (imageView != null) {
            imageView.setTag(url);
        }
        // A hit is still delivered through MainThreadPoster rather than directly, so the callback
        // runs asynchronously in both paths.
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap != null) {
            MainThreadPoster.post(new ImageDisplayTask(bitmap, imageView, url, bitmapCallback));
            LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            executor.execute(new Runnable() {
                public void run() {
                    LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                            StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
                    HttpURLConnection httpURLConnection = null;
                    InputStream inputStream = null;
                    Bitmap bitmap = null;

                    try {
                        URL imageURL = new URL(url);
                        httpURLConnection = (HttpURLConnection)imageURL.openConnection();
                        // The 6000 ms limit covers only establishing the connection, not reading
                        // the response body.
                        httpURLConnection.setConnectTimeout(6000);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.connect();
                        inputStream = httpURLConnection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ViewUtils.closeQuietly(inputStream);
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }

                    LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                            StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
                    if (bitmap != null) {
                        // Only successful decodes are cached, so a URL that failed is fetched
                        // again on the next call.
                        ImageLoader.bitmapCache.put(url, bitmap);
                    }

                    // Reads as (view and bitmap present) or callback present: a failed load
                    // without a callback posts nothing, while a callback always hears the result,
                    // null included.
                    if (imageView != null && bitmap != null || bitmapCallback != null) {
                        MainThreadPoster.post(new ImageDisplayTask(bitmap, imageView, url, bitmapCallback));
                    }

                }
            });
        }

    }

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }
}
