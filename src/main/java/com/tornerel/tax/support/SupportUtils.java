/*
 * Reads the default web user agent, falling back to the JVM's http.agent property when WebSettings
 * throws.
 */
package com.tornerel.tax.support;

import android.content.Context;
import android.webkit.WebSettings;

public class SupportUtils {

    /** The device's web user agent. */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }
}
