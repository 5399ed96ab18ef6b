/*
 * Holds the settings of one POST request and turns the finished connection into a single
 * UploadResponseHandler callback. HttpRequest.post builds the connection from these fields and
 * then calls handleResponse, which reads the reply and closes the connection. onError sends
 * failures to the same handler, so each request gets one outcome callback on either path.
 */
package com.tornerel.tax.http;

import com.tornerel.tax.core.upload.UploadResponseHandler;
import com.tornerel.tax.http2.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class BasicRequest implements HttpRequest.Request {
    public final Method method;
    public final String url;
    public final Map<String, String> headers;
    public final byte[] body;
    public final int timeout;
    public final UploadResponseHandler handler;

    public BasicRequest(Method method, String url, Map<String, String> headers, byte[] body, int timeout, UploadResponseHandler handler) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.timeout = timeout;
        this.handler = handler;
    }

    /**
     * Reads the status, then the input stream when ok and the error stream otherwise, decoding it
     * as UTF-8. Any read failure is swallowed, so the handler is still called: status stays -1 if
     * the code could not be read, and content stays null if the body could not. The connection is
     * disconnected before the handler runs.
     */
    public void handleResponse(HttpURLConnection conn, boolean ok) {
        int status = -1;
        String content = null;
        try {
            status = conn.getResponseCode();
            InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                content = new String(HttpClient.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        } finally {
            conn.disconnect();
        }
        handler.onResponse(ok, status, content);
    }

    @Override
    public void onError(Throwable e) {
        handler.onError(e);
    }
}
