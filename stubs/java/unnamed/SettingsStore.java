// Stands in for the settings library's in-memory app-settings store backed by SharedPreferences.
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The current settings JSON and its update time. prepare() loads them from the preferences once
 * and opens the editor that writes them back; without preferences the store lives in memory only.
 * Change listeners receive the bundle given to notifyChanged.
 */
final class SettingsStore {
    final Object lock = new Object();
    String settingsJson;
    long lastUpdateMs;
    SharedPreferences.Editor editor;

    private final SharedPreferences prefs;
    private boolean prepared;
    private final List<Consumer<Bundle>> listeners = new CopyOnWriteArrayList<>();

    SettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    void addListener(Consumer<Bundle> listener) {
        listeners.add(listener);
    }

    void prepare() {
        synchronized (lock) {
            if (prepared) {
                return;
            }
            prepared = true;
            if (prefs != null) {
                settingsJson = prefs.getString("app_settings_json", settingsJson);
                lastUpdateMs = prefs.getLong("app_settings_last_update_ms", lastUpdateMs);
                editor = prefs.edit();
            }
        }
    }

    void notifyChanged(Bundle bundle) {
        for (Consumer<Bundle> listener : listeners) {
            listener.accept(bundle);
        }
    }
}
