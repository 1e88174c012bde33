/*
 * Handles a JSON settings response. When isSuccessful is true, it records the fetch time in the
 * shared SettingsStore. If the returned settings JSON differs from the stored copy, it saves the
 * JSON through the store's editor and notifies listeners with a Bundle holding the JSON and the
 * time. The success and failure paths both return an already completed PendingResult with a null
 * value.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

final class AppSettingsParser implements AsyncParser {
    static final AsyncParser instance = new AppSettingsParser();

    private AppSettingsParser() {}

    @Override
    public final PendingResult parse(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        if (json.optBoolean("isSuccessful", false)) {
            String settingsJson = json.getString("appSettingsJson");
            SettingsStore store = ServiceRegistry.getSettingsProvider().getSettingsStore();
            store.prepare();
            // The time is updated even when the JSON is unchanged. The comparison and all writes
            // happen while holding store.lock.
            synchronized (store.lock) {
                long now = ServiceRegistry.getClock().currentTimeMillis();
                store.lastUpdateMs = now;
                if (settingsJson != null && !settingsJson.equals(store.settingsJson)) {
                    store.settingsJson = settingsJson;
                    if (store.editor != null) {
                        store.editor.putString("app_settings_json", settingsJson);
                        store.editor.putLong("app_settings_last_update_ms", now);
                        store.editor.apply();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("app_settings_json", settingsJson);
                    bundle.putLong("app_settings_last_update_ms", now);
                    store.notifyChanged(bundle);
                }
            }
            return PendingResults.completed(null);
        }
        return PendingResults.completed(null);
    }
}//final class AppSettingsParser
