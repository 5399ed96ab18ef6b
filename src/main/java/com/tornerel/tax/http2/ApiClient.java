/*
 * Defines the callback types for API calls. ResultCallback is a marker that ResultListener and
 * ErrorListener both extend. execute wraps a RequestSpec and a callback in an ApiRequest and hands
 * it to HttpClient.execute with the retry count.
 */
package com.tornerel.tax.http2;

public class ApiClient {

    public interface ResultCallback {
    }

    public interface ResultListener extends ResultCallback {
        void onResult(int code, String message, String content);
    }

    public interface ErrorListener extends ResultCallback {
        void onError(int code, String message);
    }

    public static void execute(RequestSpec spec, int retries, ResultCallback callback) {
        HttpClient.execute(new ApiRequest(spec, callback), retries);
    }
}
