/*
 * Answers device identity queries from three sources. A system settings value is cached in a
 * static field of DeviceUtils. A ConfigEntry from ConfigLoader supplies the advertising id and its
 * limit-tracking flag. A DeviceAdapter from DeviceAdapterManager supplies the vendor id and its
 * enabled flag. When a source is missing, each getter falls back to an empty string or false, so
 * only the settings lookup can hand back null.
 */
package com.tornerel.tax.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.util.device.DeviceAdapter;
import com.tornerel.tax.util.device.DeviceAdapterManager;
import com.tornerel.tax.identity.config.ConfigEntry;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.device2.DeviceUtils;
import com.tornerel.tax.config2.ConfigLoader;

public class DeviceInfoImpl implements DeviceInfoProvider {

    public String getSettingsId(Context context) {
        // The settings lookup runs only while the cached copy is null or empty, so a missing
        // setting is queried again on every call. Once the cache is non-empty, every caller shares
        // it and it is never refreshed.
        if (TextUtils.isEmpty(DeviceUtils.cachedSettingsId)) {
            DeviceUtils.cachedSettingsId = Settings.System.getString(context.getContentResolver(),
                    StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]));
            Log.d(DeviceUtils.TAG, StringFogHolder.stringFog.decrypt(new byte[0], new byte[0])
                    + DeviceUtils.cachedSettingsId);
        }
        return DeviceUtils.cachedSettingsId;
    }

    public String getAdvertisingId(Context context) {
        ConfigEntry config = ConfigLoader.loadConfig(context);
        // A missing config and an empty id both give an empty string rather than null.
        if (null == config || TextUtils.isEmpty(config.id)) {
            return "";
        }
        LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]),
                StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]));
        return config.id;
    }

    public boolean isLimitAdTrackingEnabled(Context context) {
        ConfigEntry config = ConfigLoader.loadConfig(context);
        // With no config the limit flag defaults to false.
        if (null != config) {
            LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]),
                    StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]));
            return config.limitAdTracking;
        }
        return false;
    }

    public String getVendorId(Context context) {
        DeviceAdapter adapter = DeviceAdapterManager.getInstance(context);
        // The vendor id follows the same rule as the advertising id: no adapter or an empty id
        // gives an empty string.
        if (null == adapter || TextUtils.isEmpty(adapter.id)) {
            return "";
        }
        LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]));
        return adapter.id;
    }

    public boolean isVendorIdEnabled(Context context) {
        DeviceAdapter adapter = DeviceAdapterManager.getInstance(context);
        // Without an adapter the vendor id counts as not enabled.
        if (null != adapter) {
            LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]),
                    StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]));
            return adapter.enabled;
        }
        return false;
    }
}
