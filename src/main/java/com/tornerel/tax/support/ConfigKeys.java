package com.tornerel.tax.support;

/** The SDK version and the event upload key, kept as a shared prefix and two suffixes. */
public class ConfigKeys {
    public static final String PREFIX = "1.1";
    public static final String VERSION_SUFFIX = ".5";
    public static final String EVENTS_SUFFIX = ".tax.events";

    public static String resolve(String prefix, String suffix) {
        return prefix + suffix;
    }
}
