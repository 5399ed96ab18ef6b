/*
 * Delivers a loaded bitmap on whichever thread runs it, usually the main thread via
 * MainThreadPoster. The bitmap is set on the ImageView only when the view's tag still equals the
 * URL. The optional callback always receives the bitmap, null included, whether or not the view
 * was updated.
 */
package com.tornerel.tax.support;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

public class ImageDisplayTask implements Runnable {
    public final Bitmap bitmap;
    public final ImageView view;
    public final String url;
    public final ImageLoader.BitmapCallback callback;

    public ImageDisplayTask(Bitmap bitmap, ImageView view, String url, ImageLoader.BitmapCallback callback) {
        this.bitmap = bitmap;
        this.view = view;
        this.url = url;
        this.callback = callback;
    }

    public void run() {
        if (this.bitmap != null) {
            // only set the image if the view was not reused for another url
            if (this.view != null && TextUtils.equals((String)this.view.getTag(), this.url)) {
                this.view.setImageBitmap(this.bitmap);
            }
        }

        if (this.callback != null) {
            this.callback.onLoaded(this.bitmap);
        }

    }
}
