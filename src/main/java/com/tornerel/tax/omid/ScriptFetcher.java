/*
 * Opens a plain connection with 10-second connect and read timeouts and uses the default GET. Any
 * status outside 200 to 299 becomes an IOException naming the code and the URL. Otherwise the body
 * is returned decoded as UTF-8, and the connection is disconnected on every path.
 */
package com.tornerel.tax.omid;

import com.tornerel.tax.http2.HttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Downloads a script with an HTTP GET. */
public class ScriptFetcher {

    public String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return new String(HttpClient.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
