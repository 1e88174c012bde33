package unnamed;

import android.content.Context;
import android.location.LocationManager;

/**
 * Reads once, at construction, whether the GPS provider is switched on.
 */
public final class GpsChecker {

    public final boolean gpsEnabled;

    public GpsChecker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
