/*
 * Accepts JSON events, stamps them with the current time, and queues them on the uploader's
 * DatabaseHolder, where EventTask inserts them on the holder's executor. The constructor must
 * initialise the ConfigUtil singleton with the context before saveFirstLaunchTime reads its
 * preferences. Most fields, pipeline included, are public and not set by the constructor, so track
 * does nothing until a caller assigns pipeline.
 */
package com.tornerel.tax.report2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.device2.ConfigUtil;
import com.tornerel.tax.device.DeviceInfoProvider;
import com.tornerel.tax.event.DatabaseHolder;
import com.tornerel.tax.event.EventTask;
import com.tornerel.tax.core.upload.EventUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    public static final String logTag = StringFogHolder.stringFog.decrypt(new byte[0], new byte[]{-125, -83});

    public Context context;
    public EventUploader pipeline;
    public DatabaseHolder eventStore;
    public boolean enabled;
    public String deviceId;
    public DeviceInfoProvider deviceInfo;
    public int timeout;
    public String eventName;
    public String appKey;
    public String bundleId;
    public String uploadUrl;
    public String sdkVersion;

    public EventReporter(Context context) {
        ConfigUtil.getInstance().init(context);
        saveFirstLaunchTime();
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public DeviceInfoProvider getDeviceInfo() {
        return this.deviceInfo;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Writes the current time only while ConfigUtil reports zero for its lookup key. commit writes
     * before returning. If an exception occurs it is printed and the time is not recorded.
     */
    public final void saveFirstLaunchTime() {
        ConfigUtil config = ConfigUtil.getInstance();
        if (config.getLong(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0])) == 0) {
            String key = StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]);
            long now = System.currentTimeMillis();
            try {
                SharedPreferences.Editor editor = config.getPreferences().edit();
                editor.putLong(key, now);
                editor.commit();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    public void track(JSONObject event) {
        if (pipeline != null) {
            long time = System.currentTimeMillis();
            byte[] key = new byte[]{-30, -59};
            try {
                // The same timestamp goes in twice, once as milliseconds and once multiplied by
                // 1000. For example, 1,700,000,000,000 becomes 1,700,000,000,000,000, which is
                // microseconds. A JSONException skips the remaining put, but the event is still
                // queued.
                event.put(StringFogHolder.stringFog.decrypt(key, new byte[0]), time);
                event.put(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]), time * 1000L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String content = event.toString();
            DatabaseHolder holder = pipeline.store;
            // Stores the event on the holder's executor
            if (!TextUtils.isEmpty(content)) {
                holder.executor.execute(new EventTask(holder, content));
            }
        }
    }
}
