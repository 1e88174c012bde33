/*
 * Reports whether a runtime permission is granted; any result other than PERMISSION_GRANTED,
 * including denial, gives false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission check.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
