// Stands in for the ad SDK's table of flag definitions.
package unnamed;

/**
 * The flags the SDK pieces read.
 */
final class FlagDefinitions {
    /** When on, signals are not computed on the client side. */
    static final Flag<Boolean> signalsFlag = new Flag<>("gads:signals:server_side", Boolean.FALSE);

    private FlagDefinitions() {
    }
}
