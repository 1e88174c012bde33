package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Walks the host through the location permission (a rationale dialog once), then switching GPS
 * on, then GPS updates, each fix going to {@link Callback#onLocationReceived}. The host shows
 * every dialog through {@link Callback}; its OK buttons call back into this helper.
 *
 * The host clears the public flags in onPause, so start() in onResume checks everything again.
 * {@code dialogShown} is set while a dialog (ours or the system's permission request) waits for
 * the user; start() leaves the screen alone meanwhile and the user's answer moves on.
 */
public class LocationHelper implements LocationListener {

    public interface Callback {
        void showPermissionRequired();

        void showRationaleDialog(DialogInterface.OnClickListener listener);

        void onLocationReceived(Location location);

        void showRetryButton(View.OnClickListener listener);

        void showEnableGpsDialog();

        void showSettingsDialog(DialogInterface.OnClickListener listener);

        void showGpsDisabledDialog();

        void showLocating();
    }

    public interface PermissionListener {
        void onPermissionGranted();
    }

    public enum Mode { STANDARD }

    /** Holds the LocationManager; connected while GPS updates are requested. */
    public static final class ApiClient {
        final LocationManager locationManager;
        boolean connected;

        ApiClient(Context context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public boolean isConnected() {
            return connected;
        }

        public void disconnect() {
            connected = false;
        }
    }

    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int REQUEST_PERMISSION = 4101;
    private static final int REQUEST_GPS_SETTINGS = 4102;
    private static final int REQUEST_APP_SETTINGS = 4103;

    private final Callback callback;

    public Activity hostActivity;
    public final ApiClient apiClient;
    public boolean permissionGranted;
    public boolean suppressLog;
    /** When false, start() only calls showPermissionRequired() instead of asking. */
    public boolean autoRequest;
    /** GPS was asked for once (enable dialog); the next ask is the settings dialog. */
    public boolean gpsRequested;
    public boolean dialogShown;
    public boolean rationaleShown;
    /** Called when the permission turns out to be held already: carry on from there. */
    public PermissionListener locationListener = this::start;

    public LocationHelper(Activity host, Callback cb, Mode mode) {
        hostActivity = host;
        callback = cb;
        apiClient = new ApiClient(host);
    }

    public void start() {
        if (dialogShown || apiClient.isConnected()) return;
        if (permissionGranted || PermissionUtil.hasPermission(hostActivity, PERMISSION)) {
            permissionGranted = true;
            checkGps();
        } else if (autoRequest) {
            requestPermission();
        } else {
            callback.showPermissionRequired();
        }
    }

    /** The user's go-ahead: asks for the permission (rationale first, once), or goes on to GPS. */
    public void requestPermission() {
        dialogShown = false;
        if (PermissionUtil.hasPermission(hostActivity, PERMISSION)) {
            permissionGranted = true;
            checkGps();
        } else if (!rationaleShown) {
            rationaleShown = true;
            dialogShown = true;
            callback.showRationaleDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    askSystem();
                }
            });
        } else {
            askSystem();
        }
    }

    public void openLocationSettings() {
        dialogShown = true;
        hostActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                REQUEST_GPS_SETTINGS);
    }

    /** Returns true when the permission was granted. */
    public boolean handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) return false;
        dialogShown = false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            checkGps();
            return true;
        }
        // The denial stays on screen until the user acts on it.
        dialogShown = true;
        callback.showRetryButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSystem();
            }
        });
        // No rationale after a denial: "don't ask again", only the app settings can grant it now.
        if (!hostActivity.shouldShowRequestPermissionRationale(PERMISSION)) {
            callback.showSettingsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri app = Uri.fromParts("package", hostActivity.getPackageName(), null);
                    hostActivity.startActivityForResult(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app), REQUEST_APP_SETTINGS);
                }
            });
        }
        return false;
    }

    /** Back from the location or app settings: check again; a still denied permission stays so. */
    public void handleActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_GPS_SETTINGS
                || requestCode == REQUEST_APP_SETTINGS
                && PermissionUtil.hasPermission(hostActivity, PERMISSION)) {
            dialogShown = false;
            start();
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            dialogShown = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
    }

    private void askSystem() {
        dialogShown = true;
        hostActivity.requestPermissions(new String[]{PERMISSION}, REQUEST_PERMISSION);
    }

    private void checkGps() {
        if (new GpsChecker(hostActivity).gpsEnabled) {
            callback.showLocating();
            LocationProvider.manager.requestLocationUpdates(apiClient, this);
            return;
        }
        dialogShown = true;
        if (!gpsRequested) {
            gpsRequested = true;
            callback.showEnableGpsDialog();
        } else {
            callback.showGpsDisabledDialog();
        }
    }
}
