/*
 * Tests the WittTA analytics bridge. With a server URL in its init JSON, each call must reach a
 * local HTTP server as one JSON body, and the bodies are checked in call order for type, event
 * name, app id, distinct id and properties, including super properties. A second test checks that
 * malformed JSON arguments become empty or partial property objects, read back from the
 * TDAnalytics log.
 */
package witt.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import witt.games.WittThinkingAnalytics.WittTA;

@RunWith(RobolectricTestRunner.class)
public class WittTATest {
    /**
     * Filled by the server's handler thread and drained by the test thread, hence a blocking,
     * thread-aware queue.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        WittISTest.host();
    }

    /** The next body the server got: its type, app id and distinct id checked; returns its properties. */
    private JSONObject next(String type, String event, String distinctId) throws Exception {
        // Waits up to 10 s per body, so a missing delivery fails with a message instead of
        // hanging.
        String text = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(type + " not delivered", text);
        JSONObject body = new JSONObject(text);
        assertEquals(type, body.getString("#type"));
        assertEquals(event, body.optString("#event_name", null));
        assertEquals("app-1", body.getString("#app_id"));
        assertEquals(distinctId, body.getString("#distinct_id"));
        return body.getJSONObject("properties");
    }

    @Test
    public void callsReachAnalyticsWithSuperProperties() throws Exception {
        // Loopback address with port 0, so the system picks a free port, which is read back below
        // for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Status 200 with a length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Unique per run, so the channel check can pass only on the value set here.
            String channel = "c" + System.nanoTime();
            WittTA.init("{\"APPID\":\"app-1\",\"SERVER_URL\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/sync\"}");
            WittTA.SetSuperProperties("{\"channel\":\"" + channel + "\"}");
            WittTA.Track("level_start", "{\"level\":3}");
            WittTA.Track("app_open");
            WittTA.UserSet("{\"nickname\":\"p1\"}");
            WittTA.UserUnSet("vip");
            WittTA.UserSetOnce("{\"first_level\":1}");
            WittTA.UserAdd("{\"coins\":5}");
            // Every body is expected under this distinct id, which is read after the calls.
            String id = WittTA.GetDistinctId();
            assertNotNull(id);
            JSONObject p = next("track", "level_start", id);
            assertEquals(channel, p.getString("channel"));
            assertEquals(3, p.getInt("level"));
            assertEquals(channel, next("track", "app_open", id).getString("channel"));
            assertEquals("p1", next("user_set", null, id).getString("nickname"));
            // user_unset carries only the unset property's name as a key.
            assertEquals("[\"vip\"]", next("user_unset", null, id).names().toString());
            assertEquals(1, next("user_setOnce", null, id).getInt("first_level"));
            assertEquals(5, next("user_add", null, id).getInt("coins"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void badJsonGivesEmptyOrPartialProperties() {
        // Each of the next four inputs is invalid JSON or not an object, and the expected logs
        // show each one reduced to {}.
        WittTA.SetSuperProperties("not json");
        WittTA.Track("bad", "[1]");
        WittTA.UserSet(null);
        WittTA.UserSetOnce("{\"a\":");
        WittTA.UserAdd("{\"coins\":2,\"x\":1e999,\"y\":3}"); // x is not a JSON number: the rest is dropped
        assertEquals(List.of("{}"), WittISTest.logs("TDAnalytics", "setSuperProperties "));
        assertEquals(List.of("{}"), WittISTest.logs("TDAnalytics", "track bad "));
        assertEquals(List.of("{}"), WittISTest.logs("TDAnalytics", "userSet "));
        assertEquals(List.of("{}"), WittISTest.logs("TDAnalytics", "userSetOnce "));
        assertEquals(List.of("{\"coins\":2}"), WittISTest.logs("TDAnalytics", "userAdd "));
    }
}
