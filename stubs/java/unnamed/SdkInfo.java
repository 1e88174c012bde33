// Stands in for the ad SDK's version/configuration record that SignalsCollector reads.
package unnamed;

/**
 * The SDK version name and whether signals may be computed on the client side.
 */
final class SdkInfo {
    final String versionName;
    final boolean clientSide;

    SdkInfo(String versionName, boolean clientSide) {
        this.versionName = versionName;
        this.clientSide = clientSide;
    }
}
