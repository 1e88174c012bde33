/*
 * Drives a location step through a LocationHelper that receives this activity as both its host and
 * its callback. onResume starts the helper. onPause removes location updates, disconnects and
 * clears the helper's flags, so the next resume starts again from that cleared state. Permission
 * and activity results are routed back to the helper. Its callbacks rewrite statusText and its tap
 * action. A resolved address is geocoded into text that is stored locally and may be pushed into
 * RalneTro's static fields before the continue button hands off.
 */
package com.ralnetro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.GpsChecker;
import unnamed.LocationHelper;
import unnamed.LocationProvider;
import unnamed.PermissionUtil;

/**
 * Asks for location permission and GPS through LocationHelper and shows the resolved place. After
 * 7 seconds it offers a button that either continues to RalneTro or, after a denial, exits the
 * app.
 */
public class LocationAssistantActivity extends Activity implements LocationHelper.Callback {

    private int timeoutSeconds = 7;

    private TextView statusText;
    private TextView countdownText;
    private Button continueButton;
    /**
     * Set only in showRetryButton and read by the continue button; nothing here clears it once it
     * is true.
     */
    private boolean permissionDenied = false;

    private GpsChecker gpsChecker;
    private LocationHelper locationHelper;
    /**
     * Last geocoded place text; it starts as a single space, which is what Continue passes to
     * RalneTro.selectedLocation if no location has been resolved yet.
     */
    private String locationText = " ";

    /**
     * Makes the status text a tap-to-request control, then acts only while the helper has not
     * recorded a grant. With no host activity it logs an error unless suppressLog is set. If fine
     * location is already held and a listener exists, it reports the grant directly without asking
     * again. Otherwise it starts a permission request.
     */
    @Override
    public void showPermissionRequired() {
        statusText.setText("Need\nPermission");
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                locationHelper.requestPermission();
            }
        });

        LocationHelper helper = this.locationHelper;
        if (!helper.permissionGranted) {
            if (helper.hostActivity == null) {
                if (!helper.suppressLog) {
                    Log.e(helper.getClass().getSimpleName(), "Need location permission, but no activity is registered! Specify a valid activity when constructing " + helper.getClass().getSimpleName() + " or register it explicitly with register().");
                }

            } else if (PermissionUtil.hasPermission(helper.hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) && helper.locationListener != null) {
                helper.locationListener.onPermissionGranted();
            } else {
                helper.requestPermission();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap, so the user has to press OK, which
     * runs the helper-supplied listener.
     */
    @Override
    public void showRationaleDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_permission_required)
                .setPositiveButton(R.string.amount_ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Null locations are ignored. A new GpsChecker is created on each call, and nothing is shown
     * unless GPS is enabled. The geocoder uses the device's default locale and asks for at most
     * one address.
     */
    @Override
    public void onLocationReceived(Location location) {
        if (location == null) return;
        gpsChecker = new GpsChecker(this);
        if (gpsChecker.gpsEnabled) {
            double lon = location.getLongitude();
            double lat = location.getLatitude();
            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            try {
                addresses = geocoder.getFromLocation(lat, lon, 1);
            } catch (IOException e) {
                // On failure addresses stays null; the get(0) below then throws into the catch, so
                // the status text keeps its previous content.
                e.printStackTrace();
            }
            try {
                String locality = addresses.get(0).getSubAdminArea() + " ," +
                        addresses.get(0).getAdminArea() + " ," +
                        addresses.get(0).getCountryName() + ".";

                // Drops missing sub-admin or admin parts. For example, a null sub-admin area with
                // admin "Jawa Barat" and country "Indonesia" gives "null ,Jawa Barat ,Indonesia.",
                // which becomes " Jawa Barat ,Indonesia.".
                locality = locality.replaceAll("null ,", " ");
                this.locationText = locality;
                statusText.setText("Lokasi Anda : " + locality);
                statusText.setTextColor(Color.parseColor("#ffffff"));
                // Clearing the listener stops a tap on the resolved location from triggering
                // another permission request.
                statusText.setOnClickListener(null);
                statusText.setAlpha(1.0f);
                statusText.animate().alpha(0.5f).setDuration(400);

                // Only text longer than 6 characters is pushed to RalneTro, together with
                // "lat,lon" coordinates. Shorter text is still shown and kept in locationText.
                if (locality.length() > 6) {
                    RalneTro.locationName = locality;
                    RalneTro.updateLocation();
                    RalneTro.coordinates = location.getLatitude() + "," + location.getLongitude();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * The helper passes its retry action here. That action is attached to the status text, so
     * tapping the red message retries.
     */
    @Override
    public void showRetryButton(View.OnClickListener listener) {
        // Setting this turns the continue button into an exit instead of a hand-off to RalneTro.
        permissionDenied = true;
        statusText.setText(this.getString(R.string.msg_permission_declined));
        statusText.setTextColor(Color.parseColor("#f73c27"));
        statusText.animate().alpha(0.5f).setDuration(100);
        statusText.setOnClickListener(listener);
    }

    /**
     * OK asks the helper to request again. Cancel only leaves a tap listener on the status text so
     * the user can retry later.
     */
    @Override
    public void showEnableGpsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_enable_gps)
                .setPositiveButton(R.string.amount_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        locationHelper.requestPermission();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        statusText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v2) {
                                locationHelper.requestPermission();
                            }
                        });
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void showSettingsDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_permission_denied)
                .setPositiveButton(R.string.amount_ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * OK asks the helper to open the system location settings; the dialog cannot be cancelled.
     */
    @Override
    public void showGpsDisabledDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_gps_disabled)
                .setPositiveButton(R.string.amount_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        locationHelper.openLocationSettings();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void showLocating() {
        statusText.setText(this.getString(R.string.msg_locating));
    }

    /**
     * Only the request and result codes reach the helper; the returned Intent is not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.locationHelper.handleActivityResult(requestCode, resultCode);
    }

    /**
     * Back is ignored, so on this screen the continue button is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.locationHelper = new LocationHelper(
                this,
                this,
                LocationHelper.Mode.STANDARD
        );
        // autoRequest is set before onResume, which is where start() is first called.
        this.locationHelper.autoRequest = true;

        this.setContentView(R.layout.activity_location);
        this.statusText = this.findViewById(R.id.textView20);
        this.statusText.setText(this.getString(R.string.title_loc_dialog));
        this.continueButton = this.findViewById(R.id.btnc);
        this.continueButton.setVisibility(View.GONE);
        this.countdownText = this.findViewById(R.id.textView21);
        this.countdownText.setVisibility(View.VISIBLE);
        // Counts down the same 7 seconds that the continue button waits below. Integer division
        // truncates, so 6400 ms left shows "6". The label is hidden when the countdown finishes.
        new CountDownTimer(7000, 1000) {
            @Override
            public final void onFinish() {
                countdownText.setVisibility(View.GONE);
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                countdownText.setText("" + millisUntilFinished / 1000);
            }
        }.start();

        // Reveals the button after 7000 ms, independently of the timer above; the two delays must
        // be changed together to stay in step.
        this.continueButton.postDelayed(new Runnable() {
            @Override
            public final void run() {
                continueButton.setVisibility(View.VISIBLE);
            }
        }, 7000);

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // After a denial the button exits instead of continuing: it shows a battery hint,
                // finishes every activity in the task, then ends the process.
                if (permissionDenied) {
                    Toast.makeText(LocationAssistantActivity.this, "Anda Bisa mematikan GPS kembali untuk menghemat Baterai HP ", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    System.exit(0);
                    return;
                } else {
                    // The stored text is handed over through a static field before RalneTro is
                    // opened, and this screen is then closed.
                    RalneTro.selectedLocation = locationText;
                    Intent mod = new Intent(LocationAssistantActivity.this, RalneTro.class);
                    startActivity(mod);
                    finish();
                }
            }
        });
    }

    /**
     * Stop updates only while the client is connected. The four flags are reset whether or not it
     * was connected, so each onResume calls start() with them all false.
     */
    @Override
    protected void onPause() {
        LocationHelper helper = this.locationHelper;
        if (helper.apiClient.isConnected()) {
            LocationProvider.manager.removeLocationUpdates(helper.apiClient, helper);
            helper.apiClient.disconnect();
        }

        helper.permissionGranted = false;
        helper.gpsRequested = false;
        helper.dialogShown = false;
        helper.rationaleShown = false;

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the helper reports that it handled the result, the status text's tap-to-retry
        // action is removed.
        if (this.locationHelper.handlePermissionResult(requestCode, grantResults))
            this.statusText.setOnClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.locationHelper.start();
    }
}
