/*
 * Fills click-report placeholders in URLs with values from a ReportInfo. The seven macro strings
 * are set once at class load, and replaceMacros applies them to each URL in a fixed order. It
 * returns a new list in the same order as the input and leaves the input list unchanged.
 */
package com.tornerel.tax.support;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.report.ReportInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class UrlMacros {
    public static final String DOWN_X_MACRO;
    public static final String DOWN_Y_MACRO;
    public static final String UP_X_MACRO;
    public static final String UP_Y_MACRO;
    public static final String CLICK_TIME_MACRO;
    public static final String WIDTH_MACRO;
    public static final String HEIGHT_MACRO;

    static {
        DOWN_X_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        DOWN_Y_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        UP_X_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        UP_Y_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        CLICK_TIME_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        WIDTH_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        HEIGHT_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
    }

    public UrlMacros() {
    }

    public static ArrayList replaceMacros(ArrayList<String> urls, ReportInfo reportInfo) {
        // A null list, a null ReportInfo or an empty list all give null rather than an empty list,
        // so callers must check for null.
        if (urls != null && reportInfo != null && urls.size() != 0) {
            ArrayList<String> ret = new ArrayList();
            Iterator<String> iterator = urls.iterator();

            while(iterator.hasNext()) {
                String url = iterator.next();
                // String.replace swaps every literal occurrence. A null ReportInfo field or a null
                // URL throws NullPointerException. Because the replacements run in sequence, a
                // substituted value that contains a later macro is itself replaced.
                ret.add(url.replace(DOWN_X_MACRO, reportInfo.downX)
                        .replace(DOWN_Y_MACRO, reportInfo.downY)
                        .replace(UP_X_MACRO, reportInfo.upX)
                        .replace(UP_Y_MACRO, reportInfo.upY)
                        .replace(CLICK_TIME_MACRO, reportInfo.clickTime)
                        .replace(WIDTH_MACRO, reportInfo.width)
                        .replace(HEIGHT_MACRO, reportInfo.height));
            }

            return ret;
        } else {
            return null;
        }
    }
}
