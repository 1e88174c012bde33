// Stands in for the ad SDK's parameter bundle that SignalsCollector is built from.
package unnamed;

import android.content.Context;

/**
 * The context and SDK description a signals collector is created with.
 */
final class AdParams {
    final Context context;
    final SdkInfo sdkInfo;

    AdParams(Context context, SdkInfo sdkInfo) {
        this.context = context;
        this.sdkInfo = sdkInfo;
    }
}
