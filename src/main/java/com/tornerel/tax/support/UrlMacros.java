package com.tornerel.tax.support;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.report.ReportInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class UrlMacros {
    public static final String NAME_MACRO;
    public static final String VERSION_MACRO;
    public static final String PLATFORM_MACRO;
    public static final String BUNDLE_ID_MACRO;
    public static final String EXTRA_MACRO;
    public static final String SIGN_MACRO;
    public static final String DEVICE_ID_MACRO;

    static {
        NAME_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        VERSION_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        PLATFORM_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        BUNDLE_ID_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        EXTRA_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        SIGN_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        DEVICE_ID_MACRO = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
    }

    public UrlMacros() {
    }

    public static ArrayList replaceMacros(ArrayList<String> urls, ReportInfo reportInfo) {
        if (urls != null && reportInfo != null && urls.size() != 0) {
            ArrayList<String> ret = new ArrayList();
            Iterator iterator = urls.iterator();

            while(iterator.hasNext()) {
                String url = (String)iterator.next();
                ret.add(url.replace(NAME_MACRO, reportInfo.name)
                        .replace(VERSION_MACRO, reportInfo.version)
                        .replace(PLATFORM_MACRO, reportInfo.platform)
                        .replace(BUNDLE_ID_MACRO, reportInfo.bundleId)
                        .replace(EXTRA_MACRO, reportInfo.extra)
                        .replace(SIGN_MACRO, reportInfo.sign)
                        .replace(DEVICE_ID_MACRO, reportInfo.deviceId));
            }

            return ret;
        } else {
            return null;
        }
    }
}
