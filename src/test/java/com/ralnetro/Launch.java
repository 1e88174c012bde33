/*
 * Scripts a first and a second start of the app in one Robolectric test, which main() runs through
 * JUnitCore. Real sleeps and idling of the paused main looper advance together in 50 ms steps, so
 * socket threads and posted UI work both move forward. Permissions, a device id derived from the
 * name, an enabled GPS provider and one simulated fix are set up before the launcher starts, and
 * the intent the launcher starts then builds the main screen.
 */
package com.ralnetro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric, its host here, against the stub server that -Dralnetro.api
 * names: the launcher, then the main screen (registering on the first start, logging straight in
 * on the second). Prints the texts on each screen and saves screenshots under target/. Started by
 * stubs/start; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LocationAssistantActivityTest.PlaceGeocoder.class)
public class Launch {
    public static void main(String[] args) {
        // JUnitCore creates the test itself, so the name reaches launch() through a system
        // property that has the same default.
        System.setProperty("ralnetro.name", args.length > 0 ? args[0] : "Pengguna");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, and it is set after every failure trace
        // has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("ralnetro.name", "Pengguna");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + name);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity launcher = Robolectric.buildActivity(LocationAssistantActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.91);
        fix.setLongitude(107.61);
        shadowOf(locationManager).simulateLocation(fix);
        // 7.5 s covers the launcher's countdown, which keeps the continue button hidden for 7 s of
        // looper time after the fix.
        run(7500);
        show(launcher.getWindow().getDecorView(), "launcher");
        launcher.findViewById(R.id.btnc).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();

        RalneTro main = Robolectric.buildActivity(RalneTro.class, next).setup().get();
        run(500);
        // The terms dialog comes first; closing it brings up registration, which is then the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTermsDialogButton).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.usernameField)).setText(name);
        ((EditText) register.findViewById(R.id.emailField)).setText("pengguna@contoh.id");
        show(register.getWindow().getDecorView(), "register");
        register.findViewById(R.id.registerButton).performClick();
        waitConnected();
        show(main.getWindow().getDecorView(), "main");

        // A second start: the saved account logs straight in.
        RalneTro.disconnect();
        RalneTro.loggedIn = false;
        RalneTro.homeChannel = 0;
        main.finish();
        // This time the screen is built without the launcher's intent.
        main = Robolectric.buildActivity(RalneTro.class).setup().get();
        run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTermsDialogButton).performClick();
        show(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "registered");
        waitConnected();
        show(main.getWindow().getDecorView(), "main-again");
    }

    private static void waitConnected() throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s, then 300 ms more to settle; the state is printed
        // whether or not it connected.
        for (int i = 0; i < 100 && !(RalneTro.connected && RalneTro.joined); i++) {
            run(100);
        }
        run(300);
        System.out.println("connected: " + RalneTro.connected + ", joined channel " + RalneTro.channelId
                + " as " + RalneTro.userName + " (" + RalneTro.userId + ")");
    }

    private static void run(long millis) throws InterruptedException {
        // Sleeping lets socket threads run in real time while idleFor moves the main looper's
        // clock on by the same 50 ms; millis is rounded up to a multiple of 50, and 0 runs
        // nothing.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void show(View root, String screen) throws Exception {
        System.out.println("== " + screen + " ==");
        printTexts(root);
        if (root.getWidth() == 0) {
            // A dialog's window is not laid out here: give it the screen's width.
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laying out at the measured size gives the bitmap below a height that is not zero.
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream fails.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so its children are not printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The text is trimmed and its line breaks are turned into " | ", so each text prints
            // on one line.
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
