// Stands in for the ad SDK's logger.
package unnamed;

import android.util.Log;

/**
 * Writes SDK messages to the Android log under one tag.
 */
final class SdkLog {
    static final String TAG = "Ads";

    private SdkLog() {
    }

    static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
