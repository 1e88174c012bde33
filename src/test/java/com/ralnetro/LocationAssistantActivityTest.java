/*
 * Checks the location launcher: a GPS fix that is geocoded, shown and passed on to RalneTro, the
 * GPS dialogs that lead to location settings, and the permission path that ends the app. start()
 * sets the permission and provider state before building the activity, because the activity acts
 * on them as it starts. idle() moves the paused main looper on, so posted work and timers run.
 * PlaceGeocoder answers every Geocoder lookup with one fixed address.
 */
package com.ralnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAssistantActivityTest.PlaceGeocoder.class)
public class LocationAssistantActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * The text the activity is expected to show: the sub-admin area, admin area and country from
     * PlaceGeocoder, joined by " ," and ended with ".".
     */
    private static final String PLACE = "Kota Bandung ,Jawa Barat ,Indonesia.";

    /** ShadowGeocoder keeps a result per instance, and the activity makes a Geocoder per fix. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Ignores the coordinates and the limit and builds a new one-item list on each call, so
         * every fix on every instance resolves to the same place.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(new Locale("id", "ID"));
            a.setSubAdminArea("Kota Bandung");
            a.setAdminArea("Jawa Barat");
            a.setCountryName("Indonesia");
            return Collections.singletonList(a);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = app.getSystemService(LocationManager.class);

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private LocationAssistantActivity start(boolean granted, boolean gps) {
        // Without this call the permission stays ungranted, which the denial test relies on.
        if (granted) shadowOf(app).grantPermissions(FINE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return Robolectric.buildActivity(LocationAssistantActivity.class).setup().get();
    }

    private static String status(LocationAssistantActivity a) {
        return ((TextView) a.findViewById(R.id.textView20)).getText().toString();
    }

    /**
     * Checks the latest alert's message against the string resource, presses its positive button
     * and runs what that click posts.
     */
    private void clickOk(int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void fixShowsPlaceAndContinueOpensRalneTro() {
        LocationAssistantActivity a = start(true, true);
        // Before any fix arrives, the status shows the locating message.
        assertEquals(a.getString(R.string.msg_locating), status(a));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.9);
        fix.setLongitude(107.6);
        shadowOf(lm).simulateLocation(fix);
        // Runs the listener call queued on the main looper; the coordinates are stored as lat,lon
        // text, here -6.9,107.6.
        idle(0);
        assertEquals("Lokasi Anda : " + PLACE, status(a));
        assertEquals(PLACE, RalneTro.locationName);
        assertEquals("-6.9,107.6", RalneTro.coordinates);

        View next = a.findViewById(R.id.btnc), countdown = a.findViewById(R.id.textView21);
        // The continue button stays hidden behind the countdown until 7000 ms of looper time have
        // passed.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        idle(7000);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        next.performClick();
        assertEquals(RalneTro.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After continue, selectedLocation holds the same place text that was shown.
        assertEquals(PLACE, RalneTro.selectedLocation);
    }

    @Test
    public void gpsOffAsksTwiceThenSettingsAndLocatesOnReturn() {
        LocationAssistantActivity a = start(true, false);
        // With GPS off, the two messages come in this order, and OK on the second one opens
        // location settings for a result.
        clickOk(R.string.msg_enable_gps);
        clickOk(R.string.msg_gps_disabled);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The provider is enabled before the result comes back, so returning from settings leads
        // straight to locating.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(a).receiveResult(settings.intent, 0, null);
        assertEquals(a.getString(R.string.msg_locating), status(a));
    }

    @Test
    public void permanentDenialTurnsStatusRedAndButtonExits() {
        LocationAssistantActivity a = start(false, true);
        // Without the permission a message comes first, and its OK requests fine location.
        clickOk(R.string.msg_permission_required);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(FINE, req.requestedPermissions[0]);
        // Robolectric's shouldShowRequestPermissionRationale is false: a "don't ask again" denial
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.msg_permission_declined), status(a));
        // The declined status is drawn in the opaque ARGB color 0xfff73c27.
        assertEquals(0xfff73c27, ((TextView) a.findViewById(R.id.textView20)).getCurrentTextColor());
        clickOk(R.string.msg_permission_denied);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // A temporary security manager turns System.exit into a SecurityException so the test JVM
        // keeps running; checkPermission allows everything else, including putting the previous
        // manager back in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }

            @Override public void checkExit(int code) { throw new SecurityException("exit"); }
        });
        try { // the button calls finishAffinity(), then System.exit(0)
            a.findViewById(R.id.btnc).performClick();
            fail("the button should end the app");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // finishAffinity() ran before the exit attempt, so the activity is finishing.
        assertTrue(a.isFinishing());
    }
}
