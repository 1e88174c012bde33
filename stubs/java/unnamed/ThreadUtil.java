// Stands in for the ad SDK's thread helper.
package unnamed;

import android.os.Looper;

/**
 * Thread checks.
 */
final class ThreadUtil {
    private ThreadUtil() {
    }

    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
