// Stands in for the ad SDK's typed feature flag.
package unnamed;

/**
 * A named flag and the value it has while nothing overrides it.
 */
final class Flag<T> {
    final String name;
    final T defaultValue;

    Flag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
