/*
 * Runs HTTP requests described by the HttpRequest interface on a shared cached thread pool, with a
 * retry loop and one result callback. execute queues perform on the pool. perform opens a
 * connection through SafeHttpConnection and applies the request's timeouts, method and headers,
 * plus a UTF-8 body for POST. It then reads the status, headers and body. An exception starts
 * another attempt, and after the loop onResponse is called once with whatever the last attempt
 * produced. readAll is also used by BasicRequest and ScriptFetcher to drain a stream into bytes.
 */
package com.tornerel.tax.http2;

import com.tornerel.tax.support.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface HttpRequest {
        String getUrl();

        int getConnectTimeout();

        HttpMethod getMethod();

        int getReadTimeout();

        String getBody();

        Map<String, String> getHeaders();

        void onResponse(int statusCode, byte[] content, Map<String, List<String>> headers, String error);

        enum HttpMethod {
            GET, POST
        }
    }

    // Runs the request on a worker thread; a request that gets no answer is tried again up to retries times
    public static void execute(final HttpRequest request, final int retries) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, retries);
            }
        });
    }

    /**
     * Makes up to retries + 1 attempts; for example, retries 2 allows attempts 0, 1 and 2. Only an
     * exception leads to another attempt, so any status, even 500, ends the loop. A negative
     * retries skips the loop and reports status -1 with null content, headers and error.
     */
    public static void perform(HttpRequest request, int retries) {
        int status = -1;
        byte[] content = null;
        Map<String, List<String>> headers = null;
        String error = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = SafeHttpConnection.openConnection(request.getUrl());
                // Timeouts are passed through unchanged, so the request must supply them in
                // milliseconds.
                conn.setConnectTimeout(request.getConnectTimeout());
                conn.setReadTimeout(request.getReadTimeout());
                HttpRequest.HttpMethod method = request.getMethod();
                conn.setRequestMethod(method.name());
                Map<String, String> requestHeaders = request.getHeaders();
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (method == HttpRequest.HttpMethod.POST) {
                    String body = request.getBody();
                    if (body != null) {
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(body.getBytes(StandardCharsets.UTF_8));
                        os.close();
                    }
                }
                status = conn.getResponseCode();
                headers = conn.getHeaderFields();
                // Status 400 and above reads the error stream, which can be null and then gives
                // null content. Below 400 the input stream is read.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                content = in == null ? null : readAll(in);
                // error carries the server's reason phrase for a 4xx or 5xx response, and null for
                // anything lower.
                error = status >= 400 ? conn.getResponseMessage() : null;
                break;
            } catch (Exception e) {
                // Clears the outputs so a failure partway through an attempt leaves no values from
                // that attempt. If the final attempt fails, status -1 and the exception's text are
                // what get reported.
                status = -1;
                content = null;
                headers = null;
                error = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        request.onResponse(status, content, headers, error);
    }

    /**
     * Copies the whole stream into a byte array with ViewUtils.copyStream and closes the input
     * even if copying throws.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ViewUtils.copyStream(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
