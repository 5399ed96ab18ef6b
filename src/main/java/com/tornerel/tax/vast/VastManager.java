/*
 * Parses inline VAST XML into a VastConfig and, when downloadMedia is set, saves the chosen media
 * file in the app cache directory. Requests are queued on one static single-thread executor, so
 * they run one at a time in submission order, even across instances. The request id is taken from
 * config when the call is made and is handed back with the result.
 */
package com.tornerel.tax.vast;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.support.MainThreadPoster;
import com.tornerel.tax.support.ViewUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads an inline VAST ad and, when asked to, downloads its media file into the cache directory.
 * The work runs off the main thread; the listener is answered on the main thread.
 */
public class VastManager {
    private static final String TAG = "VastManager";
    /** Download timeout when the ad config gives none. */
    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;
    /**
     * Static, so every VastManager shares this worker thread, and a slow download delays later
     * parses.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final boolean downloadMedia;
    public final ConfigResponse config;
    /**
     * Written on the worker thread and read by isStartDownload from others. It stays true after
     * the download ends or fails.
     */
    private volatile boolean startDownload;

    public VastManager(Context context, boolean downloadMedia, ConfigResponse config) {
        this.downloadMedia = downloadMedia;
        this.config = config;
    }

    /** Whether the media file download has begun. */
    public boolean isStartDownload() {
        return startDownload;
    }

    /**
     * Answers with null when the markup is empty or no VAST document, and with a config whose
     * disk file is null when there is no media file or its download failed.
     */
    public void prepareVastVideoConfiguration(final String vastXml, final VastManagerListener listener, final Context context) {
        // Read before queuing, so the id answered is the one in effect when the call was made.
        final String reqId = config != null ? config.requestId : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final VastConfig vastConfig = parse(vastXml);
                if (vastConfig != null && downloadMedia && !TextUtils.isEmpty(vastConfig.mediaFileUrl)) {
                    // Set before the start callback is posted, so a listener reacting to
                    // onVastVideoDownloadStart sees it as true.
                    startDownload = true;
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVastVideoDownloadStart();
                        }
                    });
                    // Blocks the worker until the download finishes or times out. A null result
                    // leaves the disk path null, and VideoAdActivity then falls back to the remote
                    // URL.
                    vastConfig.diskMediaFileUrl = download(vastConfig.mediaFileUrl, context);
                }
                // Posted even when parsing failed, in which case vastConfig is null, so the
                // listener gets an answer for every request.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVastVideoConfigurationPrepared(vastConfig, reqId);
                    }
                });
            }
        });
    }

    static VastConfig parse(String vastXml) {
        if (TextUtils.isEmpty(vastXml)) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Trimmed so that whitespace before the XML declaration does not make the parser
            // reject the document.
            parser.setInput(new StringReader(vastXml.trim()));
            VastConfig vastConfig = null;
            String skipOffset = null;
            String mediaType = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // Tags before the VAST root are ignored. A later VAST tag replaces the config
                    // with a fresh one.
                    if ("VAST".equals(name)) {
                        vastConfig = new VastConfig();
                    } else if (vastConfig != null) {
                        if ("Linear".equals(name)) {
                            // Only the last Linear's skipoffset is kept. It is applied after the
                            // loop because a percentage needs the duration, which may appear later
                            // in the document.
                            skipOffset = parser.getAttributeValue(null, "skipoffset");
                        } else if ("Duration".equals(name)) {
                            // Fractions are dropped: "00:00:30.500" gives 30500 ms and then 30
                            // seconds.
                            vastConfig.durationSeconds = (int) (parseTimeMillis(parser.nextText().trim()) / 1000);
                        } else if ("ClickThrough".equals(name)) {
                            vastConfig.clickThroughUrl = parser.nextText().trim();
                        } else if ("MediaFile".equals(name)) {
                            // The first file wins, unless a later one is mp4 and it is not.
                            String type = parser.getAttributeValue(null, "type");
                            String url = parser.nextText().trim();
                            // Example: a video/webm file comes first and a video/mp4 file second,
                            // so the mp4 replaces it. A second mp4 never replaces a first mp4, and
                            // empty URLs are skipped.
                            if (!url.isEmpty() && (vastConfig.mediaFileUrl == null
                                    || (!isMp4(mediaType) && isMp4(type)))) {
                                vastConfig.mediaFileUrl = url;
                                mediaType = type;
                            }
                        }
                    }
                }
                event = parser.next();
            }
            if (vastConfig != null && !TextUtils.isEmpty(skipOffset)) {
                skipOffset = skipOffset.trim();
                if (skipOffset.endsWith("%")) {
                    // Integer math, multiplying first: 25% of a 30 s ad is 30*25/100 = 7 seconds.
                    vastConfig.skipOffsetSeconds = vastConfig.durationSeconds
                            * Integer.parseInt(skipOffset.substring(0, skipOffset.length() - 1).trim()) / 100;
                } else {
                    // Clock form: "00:00:05" gives 5 seconds. A malformed value throws, and the
                    // catch below returns null for the whole ad.
                    vastConfig.skipOffsetSeconds = (int) (parseTimeMillis(skipOffset) / 1000);
                }
            }
            return vastConfig;
        } catch (Exception e) {
            LogUtil.e(TAG, "VAST parse failed: " + e);
            return null;
        }
    }

    private static boolean isMp4(String type) {
        return type != null && type.toLowerCase().contains("mp4");
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds. */
    private static long parseTimeMillis(String time) {
        // Each part shifts the total by 60: "01:02:03.5" is ((1*60)+2)*60+3.5 = 3723.5 s, returned
        // as 3723500 ms. Shorter forms also work, so "45" gives 45000.
        String[] parts = time.split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part.trim());
        }
        return Math.round(seconds * 1000);
    }

    private String download(String url, Context context) {
        // A positive timeout from the ad config's timing settings is used for both connect and
        // read; otherwise the 30 s default applies.
        int timeout = config != null && config.timing != null && config.timing.settings != null
                && config.timing.settings.timeout > 0 ? config.timing.settings.timeout : DEFAULT_TIMEOUT_MILLIS;
        String path = Uri.parse(url).getLastPathSegment();
        // "…/clip.webm" gives ".webm"; a last segment with no dot gives ".mp4".
        String extension = path != null && path.lastIndexOf('.') >= 0 ? path.substring(path.lastIndexOf('.')) : ".mp4";
        // The name comes from the URL's hash, so the same URL always maps to the same cache file
        // name.
        File file = new File(context.getCacheDir(), "tornerel_vast_" + Integer.toHexString(url.hashCode()) + extension);
        // Data is written to a .tmp file and renamed only when complete, so a partial download
        // never sits under the final name.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int code = connection.getResponseCode();
            // Only 2xx responses count as success; any other code returns null before a file is
            // created.
            if (code < 200 || code >= 300) {
                LogUtil.e(TAG, "media download failed: HTTP " + code + " " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                ViewUtils.copyStream(in, out);
            }
            // An empty body or a failed rename deletes the temp file and reports no download.
            if (tmp.length() == 0 || !tmp.renameTo(file)) {
                tmp.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(TAG, "media download failed: " + e + " " + url);
            tmp.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * onVastVideoConfigurationPrepared arrives for every request, and onVastVideoDownloadStart
     * only when a media download begins; both arrive on the main thread.
     */
    public interface VastManagerListener {
        void onVastVideoConfigurationPrepared(VastConfig vastConfig, String reqId);

        void onVastVideoDownloadStart();
    }
}
