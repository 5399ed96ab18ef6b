package com.tornerel.tax.http2;

import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.device2.DeviceUtils;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.request.model.RequestBuilder;
import com.tornerel.tax.support.DeviceIdProvider;
import com.tornerel.tax.util.device.DeviceAdapter;
import com.tornerel.tax.util.device.DeviceAdapterManager;
import com.tornerel.tax.support.info.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest implements HttpClient.HttpRequest {
    public final RequestSpec params;
    public final ApiClient.ResultCallback callback;


    public ApiRequest(RequestSpec params,
                      ApiClient.ResultCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        String url = this.params.url;
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        LogUtil.iv(decoder.decrypt(new byte[]{}, new byte[]{}),
                decoder.decrypt(new byte[]{}, new byte[]{}) + url);
        return url;
    }

    @Override
    public int getConnectTimeout() {
        return RemoteConfig.getTimeout();
    }

    @Override
    public HttpClient.HttpRequest.HttpMethod getMethod() {
        HttpClient.HttpRequest.HttpMethod method = this.params.method;
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        LogUtil.iv(decoder.decrypt(new byte[]{}, new byte[]{}),
                decoder.decrypt(new byte[]{}, new byte[]{}) + method);
        return method;
    }

    @Override
    public int getReadTimeout() {
        return RemoteConfig.getTimeout();
    }

    @Override
    public String getBody() {
        RequestBuilder.DeviceParams deviceParams = this.params.deviceParams;

        // device fields are refreshed right before the body is built
        try {
            deviceParams.mDeviceValue = DeviceInfo.getAdvertisingId(TorneRelAds.getContext());
            deviceParams.mDeviceId = DeviceIdProvider.getDeviceId(TorneRelAds.getContext());
            deviceParams.mSessionInfo = AdSessionFactory.getSessionInfo(TorneRelAds.getContext());

            byte[] connectionData = DeviceInfo.isLimitAdTrackingEnabled(TorneRelAds.getContext()) ? new byte[]{84} : new byte[]{51};
            deviceParams.mConnectionType = StringFogHolder.StringDecoder.decrypt(connectionData, new byte[]{});

            DeviceAdapter adapter = DeviceAdapterManager.getInstance(TorneRelAds.getContext());
            if (adapter != null && !TextUtils.isEmpty(adapter.id)) {
                deviceParams.mAdapterName = adapter.id;

                deviceParams.mAdapterType = adapter.enabled
                        ? StringFogHolder.StringDecoder.decrypt(new byte[]{32}, new byte[]{})
                        : StringFogHolder.StringDecoder.decrypt(new byte[]{-128}, new byte[]{-80, 95});
            }

            if (getUrl().equals(AdSessionFactory.getConfigUrl(TorneRelAds.getContext()))) {
                deviceParams.mInstalledApps = DeviceUtils.getInstalledAppList(TorneRelAds.getContext());
            }
        } catch (Exception ignored) {
        }

        String result = null;

        try {
            result = new RequestBuilder(deviceParams).build().toString();
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.params.headers;
    }

    @Override
    public void onResponse(int statusCode, byte[] content, Map<String, List<String>> headers, String ex) {
        if (this.callback instanceof ApiClient.ResultListener) {
            String tag = this.params.label;
            ApiClient.ResultListener listener = (ApiClient.ResultListener) this.callback;
            StringFogImpl decoder = StringFogHolder.StringDecoder;
            LogUtil.iv(decoder.decrypt(new byte[]{}, new byte[]{}),
                    decoder.decrypt(new byte[]{}, new byte[]{}) + statusCode);
            int errorCode = statusCode;
            String error = ex;
            String additionalInfo = null;
            if (statusCode == 200 || statusCode == 204) {
                String data = null;
                if (content != null && content.length > 0) {
                    try {
                        data = new String(content, StandardCharsets.UTF_8);
                    } catch (Exception decodeException) {
                        error = decodeException.getLocalizedMessage();
                    }
                }

                if (!TextUtils.isEmpty(data)) {
                    // the code and message inside the body replace the HTTP status
                    errorCode = -1;
                    error = null;
                    try {
                        JSONObject json = new JSONObject(data);

                        if (json.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
                            errorCode = json.getInt(decoder.decrypt(new byte[]{}, new byte[]{}));
                        }

                        if (json.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
                            error = json.getString(decoder.decrypt(new byte[]{}, new byte[]{}));
                        }

                        try {
                            if (json.has(decoder.decrypt(new byte[]{}, new byte[]{}))) {
                                additionalInfo = json.getString(decoder.decrypt(new byte[]{}, new byte[]{}));
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    errorCode = 7;
                }
            }

            LogUtil.iv(decoder.decrypt(new byte[]{}, new byte[]{}),
                    decoder.decrypt(new byte[]{}, new byte[]{}) + errorCode
                    + decoder.decrypt(new byte[]{}, new byte[]{}) + tag
                    + decoder.decrypt(new byte[]{}, new byte[]{}) + error);
            if (listener != null) {
                listener.onResult(errorCode, error, additionalInfo);
            }
        } else if (this.callback instanceof ApiClient.ErrorListener) {
            ApiClient.ErrorListener listener = (ApiClient.ErrorListener) this.callback;
            if (listener != null) {
                listener.onError(statusCode, ex);
            }
        }
    }
}
