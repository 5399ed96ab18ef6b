/*
 * Throws IllegalArgumentException for null or empty input and for any URL whose scheme is neither
 * http nor https, compared without case.
 */
package com.tornerel.tax.support;

import android.net.Uri;
import android.text.TextUtils;

/** Refuses a URL that is not http(s). */
public class UrlValidator {

    public static void validate(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("empty url");
        }
        // A URL without a scheme, such as a bare host name, gives a null scheme and is refused.
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("not an http(s) url: " + url);
        }
    }
}
