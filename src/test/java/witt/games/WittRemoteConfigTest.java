/*
 * Checks that every RemoteConfigDelegate message sent after init carries only the listed keys,
 * each with its default value.
 */
package witt.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import witt.games.Wittfirebase.WittRemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class WittRemoteConfigTest {

    @Test
    public void sendsListedKeysWithDefaults() throws Exception {
        // Clears the singleton so init runs afresh, with a host activity set up first.
        WittISTest.field(WittRemoteConfig.class, "instance", null, true);
        WittISTest.host();
        WittRemoteConfig.initremoteConfig("{\"Keys\":[\"show_banner\",\"ad_interval_seconds\"]}");
        WittISTest.run(0);
        List<JSONObject> sent = WittISTest.unity("RemoteConfigDelegate");
        assertFalse(sent.isEmpty());
        for (JSONObject values : sent) {
            // Exactly two keys, so no unlisted default may be sent.
            assertEquals(2, values.length());
            assertEquals("true", values.getString("show_banner"));
            assertEquals("30", values.getString("ad_interval_seconds"));
        }
    }
}
