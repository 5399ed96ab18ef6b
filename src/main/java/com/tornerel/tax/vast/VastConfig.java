package com.tornerel.tax.vast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a VAST inline ad says (media file, duration, skip offset, trackers) and where its file sits on disk. */
public class VastConfig {
    public String mediaFileUrl;
    public String diskMediaFileUrl;
    public int durationSeconds;
    /** Seconds after which the ad may be skipped; -1 when the markup gives none. */
    public int skipOffsetSeconds = -1;
    public String clickThroughUrl;
    public final List<String> impressionUrls = new ArrayList<>();
    /** Tracking URLs by VAST event name (start, firstQuartile, midpoint, thirdQuartile, complete…). */
    public final Map<String, List<String>> trackingUrls = new HashMap<>();

    /** Absolute path of the downloaded media file, or null when it was not downloaded. */
    public String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    public List<String> getTrackingUrls(String event) {
        return trackingUrls.get(event);
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("mediaFileUrl", mediaFileUrl);
            json.put("diskMediaFileUrl", diskMediaFileUrl);
            json.put("durationSeconds", durationSeconds);
            json.put("skipOffsetSeconds", skipOffsetSeconds);
            json.put("clickThroughUrl", clickThroughUrl);
            json.put("impressionUrls", new JSONArray(impressionUrls));
            JSONObject tracking = new JSONObject();
            for (Map.Entry<String, List<String>> entry : trackingUrls.entrySet()) {
                tracking.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
            json.put("trackingUrls", tracking);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }
}
