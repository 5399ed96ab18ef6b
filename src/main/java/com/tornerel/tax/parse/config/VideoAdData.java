/*
 * Mutable holder with public fields and no behavior. It bundles the ad unit, VAST settings,
 * reporter and listener with playback, retry and timing numbers so they move as one object.
 * Nothing here checks or defaults the values, so each field keeps Java's zero value until it is
 * set.
 */
package com.tornerel.tax.parse.config;

import com.tornerel.tax.ad.loader.AdEventListener;
import com.tornerel.tax.report.AdEventReporter;
import com.tornerel.tax.vast.VastConfig;

/** A video ad ready to show: what VastAdLoader.showAd hands to the activity by slot id. */
public class VideoAdData {
    public String slotId;
    public ConfigResponse.AdUnit adData;
    public VastConfig vastConfig;
    public boolean autoPlay;
    public int closeTime;
    public boolean downloaded;
    public AdEventReporter reporter;
    public ConfigResponse config;
    public AdEventListener listener;
    public String mediaUrl;
    public int retryDelay;
    public int maxRetries;
    public int timeout;
    public int retryInterval;
    public int pollInterval;
    public int durationSec;
    public boolean forceLoad;
    public boolean cacheable;
    public boolean enabled;
    public boolean preload;
    public long lastUpdate;
    public float weight;
}
