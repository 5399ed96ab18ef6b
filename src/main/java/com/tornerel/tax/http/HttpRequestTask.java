/*
 * Runnable that carries out one HttpRequest on the thread running it. GET requests are sent here
 * with HttpURLConnection, POST requests are handed to HttpRequest.post, and any other method does
 * nothing. The inner request is cast to BasicRequest, which receives the open connection and a
 * success flag so it can read the response.
 */
package com.tornerel.tax.http;

import android.util.Log;

import com.tornerel.tax.StringFogHolder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequestTask implements Runnable {
    public final HttpRequest request;

    public HttpRequestTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        BasicRequest params = (BasicRequest) request.request;
        if (params.method == HttpRequest.Request.Method.GET) {
            try {
                String urlString = params.url;
                Log.d(request.tag, StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]) + urlString);
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]));
                // timeout is in seconds and converted to milliseconds. Only the connect timeout is
                // set, so reads use the connection's default.
                conn.setConnectTimeout(params.timeout * 1000);

                Map<String, String> headers = params.headers;
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        conn.setRequestProperty(key, headers.get(key));
                    }
                }
                conn.connect();
                int status = conn.getResponseCode();
                // Statuses 200 through 399 count as success, so a 302 is passed with true and a
                // 404 with false.
                if (status >= 200 && status < 400) {
                    params.handleResponse(conn, true);
                } else {
                    params.handleResponse(conn, false);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                // A malformed URL, a connection failure or an exception from handleResponse all
                // reach onError with a null argument.
                request.onError(null);
            }
        } else if (params.method == HttpRequest.Request.Method.POST) {
            HttpRequest.post(request);
        }
    }
}
