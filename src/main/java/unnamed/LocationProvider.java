package unnamed;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Starts and stops GPS updates for a LocationHelper's client; fixes are delivered on the main
 * thread.
 */
public final class LocationProvider {

    public static final LocationProvider manager = new LocationProvider();

    /** At most one fix a second. */
    private static final long MIN_TIME_MS = 1000;

    private LocationProvider() {
    }

    void requestLocationUpdates(LocationHelper.ApiClient client, LocationListener listener) {
        client.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0f,
                listener, Looper.getMainLooper());
        client.connected = true;
    }

    public void removeLocationUpdates(LocationHelper.ApiClient client, LocationListener listener) {
        client.locationManager.removeUpdates(listener);
    }
}
