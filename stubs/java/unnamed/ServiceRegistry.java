// Stands in for the settings library's service registry that hands out the settings provider and clock.
package unnamed;

/**
 * Process-wide services. Replace settingsProvider or clock to point the code at others.
 */
final class ServiceRegistry {
    interface SettingsProvider {
        SettingsStore getSettingsStore();
    }

    interface Clock {
        long currentTimeMillis();
    }

    private static final SettingsStore memoryStore = new SettingsStore(null);

    static volatile SettingsProvider settingsProvider = () -> memoryStore;
    static volatile Clock clock = System::currentTimeMillis;

    private ServiceRegistry() {
    }

    static SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    static Clock getClock() {
        return clock;
    }
}
