package com.tornerel.tax.http2;

import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class SimpleRequest implements HttpClient.HttpRequest {
    public final HttpClient.HttpRequest.HttpMethod method;
    public final String url;
    public final String body;
    public final Map headers;
    public final RequestSender.RequestCallback callback;

    public SimpleRequest(HttpClient.HttpRequest.HttpMethod method, String url, String body, Map headers, RequestSender.RequestCallback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        LogUtil.iv(decoder.decrypt(new byte[]{}, new byte[]{}),
                decoder.decrypt(new byte[]{}, new byte[]{}) + url);
        return url;
    }

    @Override
    public HttpClient.HttpRequest.HttpMethod getMethod() {
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        LogUtil.iv(decoder.decrypt(new byte[]{}, new byte[]{}),
                decoder.decrypt(new byte[]{}, new byte[]{}) + method);
        return method;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public int getConnectTimeout() {
        return 60000;
    }

    @Override
    public int getReadTimeout() {
        return 60000;
    }

    @Override
    public void onResponse(int statusCode, byte[] content, Map<String, List<String>> headers, String ex) {
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        String error = decoder.decrypt(new byte[]{}, new byte[]{});
        if (TextUtils.isEmpty(ex)) {
            ex = error;
        }

        // only POST responses carry a body for the callback
        String response = "";
        if (content != null && content.length > 0 && method == HttpClient.HttpRequest.HttpMethod.POST) {
            response = new String(content, Charset.forName(decoder.decrypt(new byte[]{}, new byte[]{})));
        }

        if (this.callback != null) {
            this.callback.onResult(statusCode, ex, response);
        }
    }
}
