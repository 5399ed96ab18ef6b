package com.tornerel.tax.http2;

import androidx.annotation.NonNull;

import com.tornerel.tax.request.model.RequestBuilder;

import java.util.Map;

public class RequestSpec {
    @NonNull
    public String url;
    @NonNull
    public HttpClient.HttpRequest.HttpMethod method;
    public Map<String, String> headers;
    public RequestBuilder.DeviceParams deviceParams;
    public String label;

    public RequestSpec(HttpClient.HttpRequest.HttpMethod method) {
        this.method = method;
    }
}
