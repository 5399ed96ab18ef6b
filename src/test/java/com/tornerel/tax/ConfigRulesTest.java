/*
 * Checks how remote configuration is read and how API responses become listener callbacks.
 * ConfigResponse parsing falls back to fixed defaults, RemoteConfig.getValue walks a dotted key
 * path through the static cachedConfig, SafeHttpConnection.normalizeUrl refuses URLs, and
 * ApiRequest maps a status or body to listener arguments. Every test shares the static
 * RemoteConfig.cachedConfig, so a test sets it before use and tearDown clears it afterwards.
 */
package com.tornerel.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.tornerel.tax.http2.ApiClient;
import com.tornerel.tax.http2.ApiRequest;
import com.tornerel.tax.http2.HttpClient;
import com.tornerel.tax.http2.RequestSpec;
import com.tornerel.tax.http2.SafeHttpConnection;
import com.tornerel.tax.parse.config.ConfigResponse;
import com.tornerel.tax.storage.RemoteConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /**
     * Runs after each test so that a cached config set by one test is not read by the next.
     */
    @After
    public void tearDown() {
        RemoteConfig.cachedConfig = null;
    }

    @Test
    public void configResponseDefaultsWhenSettingsAbsent() throws Exception {
        // Starts from an empty, non-null cached config rather than whatever an earlier test left.
        RemoteConfig.cachedConfig = new JSONObject();
        // The JSON holds only an unrelated key, so every field asserted below comes from the
        // defaults: no ad unit, plus the limits and settings shown.
        ConfigResponse config = ConfigResponse.fromJson(new JSONObject("{\"x\":1}"));
        assertNull(config.adUnit);
        ConfigResponse.Timing.Limits limits = config.timing.limits;
        // Default limits: percent 50, minDuration 1, maxDuration 3.
        assertEquals(List.of(50, 1, 3), List.of(limits.percent, limits.minDuration, limits.maxDuration));
        ConfigResponse.Timing.Settings s = config.timing.settings;
        assertEquals(List.of(30000, 3000, 1, 2), List.of(s.timeout, s.retryDelayMs, s.priority, s.mode));
        assertEquals(List.of(70000L, 30000L, 1800000L, 5000L, 10000L),
                List.of(s.expireTime, s.startTime, s.endTime, s.pollInterval, s.durationMs));
        assertEquals(List.of(true, true, true, false), List.of(s.autoLoad, s.enabled, s.preload, s.testMode));
        // Only the product of ratio and weight is pinned, to exactly 1 with zero tolerance.
        assertEquals(1f, s.ratio * s.weight, 0f);
        // an ad unit (its keys are hidden: "") without the object that holds its url lists
        assertEquals(0, ConfigResponse.fromJson(new JSONObject("{\"\":1}")).adUnit.firstTrackingUrls.size());
    }

    @Test
    public void getValueWalksTheKeyPathAndFallsBack() throws Exception {
        // Object a holds an int, a string, a float and a boolean; n is a top-level int, used to
        // show that a path cannot descend through a number.
        RemoteConfig.cachedConfig = new JSONObject("{\"a\":{\"b\":5,\"s\":\"x\",\"f\":1.5,\"t\":true},\"n\":7}");
        assertEquals(Integer.valueOf(5), RemoteConfig.getValue("a.b", 0));
        // The same stored 5 comes back as an Integer, a Long or a String, so the default's type
        // decides what getValue returns.
        assertEquals(Long.valueOf(5), RemoteConfig.getValue("a.b", 0L));
        assertEquals("5", RemoteConfig.getValue("a.b", ""));
        assertEquals("x", RemoteConfig.getValue("a.s", "d"));
        assertEquals(Float.valueOf(1.5f), RemoteConfig.getValue("a.f", 0f));
        assertEquals(Boolean.TRUE, RemoteConfig.getValue("a.t", false));
        assertEquals(Integer.valueOf(7), RemoteConfig.getValue("n", 0));
        // n is a number, so n.b cannot be walked further and the default 9 is returned.
        assertEquals(Integer.valueOf(9), RemoteConfig.getValue("n.b", 9));
        // A missing leaf and an empty path both give back the default.
        assertEquals(Integer.valueOf(3), RemoteConfig.getValue("a.z", 3));
        assertEquals(Integer.valueOf(4), RemoteConfig.getValue("", 4));
        // the getters' own keys are hidden strings: defaults
        assertEquals(10000, RemoteConfig.getTimeout());
    }

    @Test
    public void normalizeUrlRefusesEveryUrl() {
        // A non-http scheme is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SafeHttpConnection.normalizeUrl("ftp://127.0.0.1/a"));
        // decoded with a hidden charset name (""), so even a good url is refused before any escaping
        assertThrows(UnsupportedEncodingException.class, () -> SafeHttpConnection.normalizeUrl("http://127.0.0.1/a b"));
    }

    @Test
    public void apiResponsesMapToCodeAndMessage() {
        List<String> got = new ArrayList<>();
        RequestSpec spec = new RequestSpec(HttpClient.HttpRequest.HttpMethod.POST);
        // The cast picks the ResultListener form, whose callback gets code, message and body; the
        // ErrorListener form used below gets only code and message.
        ApiRequest request = new ApiRequest(spec, (ApiClient.ResultListener) (c, m, b) -> got.add(c + " " + m + " " + b));
        // a body replaces the status; its code/message keys are hidden, so none is found
        request.onResponse(200, "{\"code\":3,\"msg\":\"m\"}".getBytes(), null, null);
        // A 200 with an empty body yields code 7 with no message and no body.
        request.onResponse(200, new byte[0], null, null);
        // With no body, the HTTP status and its reason phrase are passed through, so the listener
        // hears 503 Unavailable.
        request.onResponse(503, null, null, "Unavailable");
        new ApiRequest(spec, (ApiClient.ErrorListener) (c, m) -> got.add(c + " " + m)).onResponse(404, null, null, "Lost");
        // The results are in call order: -1 when the body yields no code, 7 for the empty body,
        // then the two status-only cases.
        assertEquals(List.of("-1 null null", "7 null null", "503 Unavailable null", "404 Lost"), got);
    }
}
