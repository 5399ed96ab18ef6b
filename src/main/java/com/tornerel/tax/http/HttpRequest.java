/*
 * Sends raw-body POST requests on a shared cached thread pool and reports the outcome through an
 * UploadResponseHandler. send wraps its arguments in a BasicRequest and an HttpRequest and queues
 * them as an HttpRequestTask. post does the blocking exchange for one HttpRequest: it opens the
 * connection, applies the timeouts, headers and body, and lets BasicRequest.handleResponse read
 * the reply. Any Exception or Error inside that exchange is logged and passed to the request's
 * onError.
 */
package com.tornerel.tax.http;

import android.util.Log;

import com.tornerel.tax.core.upload.UploadResponseHandler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public final String tag = "HttpRequest";
    public final Request request;

    public HttpRequest(Request request) {
        this.request = request;
    }

    public void onError(Throwable e) {
        request.onError(e);
    }

    // Posts a raw body on a worker thread; the timeout is in seconds
    public static void send(String url, Map<String, String> headers, byte[] body, int timeout, UploadResponseHandler handler) {
        BasicRequest params = new BasicRequest(Request.Method.POST, url, headers, body, timeout, handler);
        executor.execute(new HttpRequestTask(new HttpRequest(params)));
    }

    /**
     * The cast to BasicRequest runs before the try, so a different Request type throws
     * ClassCastException to the caller rather than reaching onError.
     */
    public static void post(HttpRequest httpRequest) {
        BasicRequest params = (BasicRequest) httpRequest.request;
        try {
            Log.d(httpRequest.tag, "POST " + params.url);
            HttpURLConnection conn = (HttpURLConnection) new URL(params.url).openConnection();
            conn.setRequestMethod("POST");
            // The timeout is in seconds and is multiplied to milliseconds, so 15 becomes 15000 for
            // both connect and read. Zero means no timeout for HttpURLConnection.
            conn.setConnectTimeout(params.timeout * 1000);
            conn.setReadTimeout(params.timeout * 1000);
            if (params.headers != null) {
                for (Map.Entry<String, String> header : params.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (params.body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(params.body);
                os.close();
            }
            int status = conn.getResponseCode();
            // Codes 200 through 399 count as success, so a 302 reads the input stream and a 404
            // reads the error stream.
            params.handleResponse(conn, status >= 200 && status < 400);
        } catch (Exception | Error e) {
            e.printStackTrace();
            httpRequest.onError(e);
        }
    }

    public interface Request {
        void onError(Throwable e);

        enum Method {
            GET, POST
        }
    }
}
