/*
 * Checks that a parsed app-settings reply updates a SettingsStore: the store saves the JSON and
 * the time to shared preferences and tells listeners only when the JSON changes, and it is left
 * alone when the reply is unsuccessful. The test swaps ServiceRegistry's static settings provider
 * and clock for a real store on Robolectric preferences and a clock that reads the field now, then
 * restores both.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsParserTest {
    /**
     * Captured when the test instance is built, before the test replaces them, so restore() can
     * put the originals back.
     */
    private final ServiceRegistry.SettingsProvider savedProvider = ServiceRegistry.settingsProvider;
    private final ServiceRegistry.Clock savedClock = ServiceRegistry.clock;
    private long now;

    @After
    public void restore() {
        ServiceRegistry.settingsProvider = savedProvider;
        ServiceRegistry.clock = savedClock;
    }

    private static PendingResult parse(String json) throws Exception {
        return AppSettingsParser.instance.parse(new JSONObject(json));
    }

    @Test
    public void storesPersistsAndNotifiesOnlyOnChange() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        SettingsStore store = new SettingsStore(prefs);
        List<Bundle> notified = new ArrayList<>();
        store.addListener(notified::add);
        ServiceRegistry.settingsProvider = () -> store;
        // The clock reads now at each call, so setting now before a parse fixes the timestamp that
        // parse records.
        ServiceRegistry.clock = () -> now;

        now = 100;
        PendingResult result = parse("{\"isSuccessful\":true,\"appSettingsJson\":\"{\\\"a\\\":1}\"}");
        // The parse finishes at once with no value; its work shows only in the store.
        assertTrue(result.isDone());
        assertNull(result.get());
        assertEquals("{\"a\":1}", store.settingsJson);
        // Saved under app_settings_json and app_settings_last_update_ms, and the listener's Bundle
        // uses the same keys.
        assertEquals("{\"a\":1}", prefs.getString("app_settings_json", null));
        assertEquals(100, prefs.getLong("app_settings_last_update_ms", 0));
        assertEquals(1, notified.size());
        assertEquals("{\"a\":1}", notified.get(0).getString("app_settings_json"));
        assertEquals(100, notified.get(0).getLong("app_settings_last_update_ms"));

        // Same JSON: only the timestamp moves; nothing is persisted or notified.
        now = 200;
        parse("{\"isSuccessful\":true,\"appSettingsJson\":\"{\\\"a\\\":1}\"}");
        assertEquals(200, store.lastUpdateMs);
        assertEquals(100, prefs.getLong("app_settings_last_update_ms", 0));
        assertEquals(1, notified.size());

        now = 250;
        parse("{\"isSuccessful\":true,\"appSettingsJson\":\"{\\\"a\\\":2}\"}");
        assertEquals("{\"a\":2}", prefs.getString("app_settings_json", null));
        assertEquals(250, prefs.getLong("app_settings_last_update_ms", 0));
        assertEquals(2, notified.size());

        // Unsuccessful (false or absent) leaves the store alone.
        now = 300;
        assertNull(parse("{\"isSuccessful\":false,\"appSettingsJson\":\"{}\"}").get());
        parse("{\"appSettingsJson\":\"{}\"}");
        assertEquals(250, store.lastUpdateMs);
        assertEquals("{\"a\":2}", store.settingsJson);

        // A successful reply without appSettingsJson throws, and the unchanged lastUpdateMs shows
        // the store was not touched before the failure.
        try {
            parse("{\"isSuccessful\":true}");
            fail("missing appSettingsJson must throw");
        } catch (JSONException expected) {
        }
        assertEquals(250, store.lastUpdateMs);
    }
}
