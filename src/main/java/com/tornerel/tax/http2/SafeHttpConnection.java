package com.tornerel.tax.http2;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.support.UrlValidator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

public abstract class SafeHttpConnection extends HttpURLConnection {

    protected SafeHttpConnection() {
        super((URL) null);
    }

    public static HttpURLConnection openConnection(String urlStr) throws IOException {
        UrlValidator.validate(urlStr);
        if (isInvalidUrl(urlStr)) {
            throw new IllegalArgumentException(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + urlStr);
        }
        String url = urlStr;
        try {
            url = normalizeUrl(urlStr);
        } catch (Exception ignored) {
        }
        HttpURLConnection result = (HttpURLConnection) new URL(url).openConnection();
        StringFogImpl decoder = StringFogHolder.StringDecoder;
        result.setRequestProperty(decoder.decrypt(new byte[]{}, new byte[]{}),
                System.getProperty(decoder.decrypt(new byte[]{}, new byte[]{})));
        result.setConnectTimeout(20000);
        result.setReadTimeout(20000);
        return result;
    }


    public static boolean isInvalidUrl(String url) {
        boolean invalidUrl;
        try {
            URLDecoder.decode(url, StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{-113, -105}));
            invalidUrl = false;
        } catch (UnsupportedEncodingException e) {
            invalidUrl = true;
            StringFogImpl decoder = StringFogHolder.StringDecoder;
            LogUtil.v(decoder.decrypt(new byte[]{}, new byte[]{}),
                    decoder.decrypt(new byte[]{}, new byte[]{}) + url);
        }
        return invalidUrl;
    }

    public static String normalizeUrl(String urlStr) throws Exception {
        UrlValidator.validate(urlStr);
        if (isInvalidUrl(urlStr)) throw new UnsupportedEncodingException(StringFogHolder.StringDecoder.decrypt(new byte[]{}, new byte[]{}) + urlStr);
        boolean isValidUrl = false;
        try {
            new URI(urlStr);
            isValidUrl = true;
        } catch (URISyntaxException ignored) {
        }
        URI uri;
        if (!isValidUrl) {
            // rebuild from the parsed parts so that illegal characters get escaped
            try {
                URL url = new URL(urlStr);
                uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            } catch (Exception e) {
                StringFogImpl decoder = StringFogHolder.StringDecoder;
                LogUtil.v(decoder.decrypt(new byte[]{}, new byte[]{}),
                        decoder.decrypt(new byte[]{}, new byte[]{}) + urlStr);
                throw e;
            }
        } else {
            uri = new URI(urlStr);
        }
        return uri.toURL().toString();
    }
}
