package com.tornerel.tax.vast;

import org.json.JSONException;
import org.json.JSONObject;

/** What a VAST inline ad says (media file, duration, skip offset, click-through) and where its file sits on disk. */
public class VastConfig {
    public String mediaFileUrl;
    public String diskMediaFileUrl;
    public int durationSeconds;
    /** Seconds after which the ad may be skipped; -1 when the markup gives none. */
    public int skipOffsetSeconds = -1;
    public String clickThroughUrl;

    /** Absolute path of the downloaded media file, or null when it was not downloaded. */
    public String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("mediaFileUrl", mediaFileUrl);
            json.put("diskMediaFileUrl", diskMediaFileUrl);
            json.put("durationSeconds", durationSeconds);
            json.put("skipOffsetSeconds", skipOffsetSeconds);
            json.put("clickThroughUrl", clickThroughUrl);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }
}
