// Stands in for the ad SDK's flag registry and its reader.
package unnamed;

/**
 * Gives flag values once initialized; reading before initialize() is an error.
 */
final class FlagRegistry {
    private static volatile FlagRegistry reader;

    private FlagRegistry() {
    }

    static synchronized void initialize() {
        if (reader == null) {
            reader = new FlagRegistry();
        }
    }

    static FlagRegistry getFlagReader() {
        FlagRegistry r = reader;
        if (r == null) {
            throw new IllegalStateException("FlagRegistry.initialize() was not called");
        }
        return r;
    }

    /** No overrides are loaded here, so every flag reads as its default. */
    <T> T get(Flag<T> flag) {
        return flag.defaultValue;
    }
}
