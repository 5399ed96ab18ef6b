/*
 * Turns a filled-in DeviceParams holder into a JSON request body. build() copies each of the
 * holder's eight public fields into a fresh JSONObject under a fixed key, so the holder must be
 * filled before build() is called.
 */
package com.tornerel.tax.request.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    public final DeviceParams params;

    public RequestBuilder(DeviceParams params) {
        this.params = params;
    }

    public JSONObject build() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so any field left unset is left out of
        // the body instead of being sent as null.
        json.put("deviceValue", params.mDeviceValue);
        json.put("deviceId", params.mDeviceId);
        json.put("sessionInfo", params.mSessionInfo);
        json.put("connectionType", params.mConnectionType);
        json.put("adapterName", params.mAdapterName);
        json.put("adapterType", params.mAdapterType);
        json.put("installedApps", params.mInstalledApps);
        json.put("ext", params.ext);
        return json;
    }

    public static class DeviceParams {
        public Object mDeviceValue;
        public String mDeviceId;
        public Object mSessionInfo;
        public String mConnectionType;
        public String mAdapterName;
        public String mAdapterType;
        public Object mInstalledApps;
        public JSONObject ext;
    }
}
