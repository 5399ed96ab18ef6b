package com.tornerel.tax.support;

/** The SDK version and the event upload key, kept as a shared prefix and two suffixes. */
public class ConfigKeys {
    public static final String PREFIX = "1.1";
    public static final String SUFFIX_A = ".5";
    public static final String SUFFIX_B = ".tax.events";

    public static String resolve(String prefix, String suffix) {
        return prefix + suffix;
    }
}
