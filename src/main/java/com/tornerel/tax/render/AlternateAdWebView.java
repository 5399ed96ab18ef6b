/*
 * An AdWebView subclass that adds no behavior and is built from a Context alone.
 */
package com.tornerel.tax.render;

import android.content.Context;

import com.tornerel.tax.ads.AdWebView;

public class AlternateAdWebView extends AdWebView {
    public AlternateAdWebView(Context context) {
        super(context);
    }
}
