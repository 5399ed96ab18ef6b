/*
 * Queues a GET or a POST with a string body on HttpClient. Each is wrapped in a SimpleRequest with
 * the given headers and retry count, and the GET passes a null body. Results arrive through a
 * RequestCallback, which is an ApiClient.ResultListener.
 */
package com.tornerel.tax.http2;

import java.util.Map;

public class RequestSender {

    public interface RequestCallback extends ApiClient.ResultListener {
    }

    public static void send(String url, int retries, Map<String, String> headers, RequestCallback callback) {
        HttpClient.execute(new SimpleRequest(HttpClient.HttpRequest.HttpMethod.GET, url, null, headers, callback), retries);
    }

    public static void sendWithBody(String url, int retries, Map<String, String> headers, String body, RequestCallback callback) {
        HttpClient.execute(new SimpleRequest(HttpClient.HttpRequest.HttpMethod.POST, url, body, headers, callback), retries);
    }
}
