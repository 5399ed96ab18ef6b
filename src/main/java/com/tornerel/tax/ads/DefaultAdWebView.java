/*
 * An AdWebView that adds no behaviour of its own.
 */
package com.tornerel.tax.ads;

import android.content.Context;

public class DefaultAdWebView extends AdWebView {
    public DefaultAdWebView(Context context) {
        super(context);
    }
}
