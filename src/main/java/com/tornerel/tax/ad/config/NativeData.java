package com.tornerel.tax.ad.config;

/** The assets of a native ad. */
public class NativeData {
    public String title;
    public String description;
    public String clickUrl;
    public String callToAction;
    public String iconUrl;
    public String imageUrl;
}
