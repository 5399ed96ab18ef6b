package com.tornerel.tax.support;

/** Whether landing pages open in the system browser instead of the SDK's in-app page. */
public class BrowserSettings {
    public static boolean useSystemBrowser;
}
