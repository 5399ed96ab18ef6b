package com.tornerel.tax.api;

/** The SDK's configuration as set by {@link TorneRelAds#init}; the code reads none of it yet. */
public class TorneRelAdsConfiguration {
}
