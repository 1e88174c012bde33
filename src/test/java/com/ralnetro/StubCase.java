package com.ralnetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import unnamed.ZantrioApi;

/**
 * Base of the app's tests: a stub server on free loopback ports for each test, the app pointed
 * at it through ralnetro.api, RalneTro's static state as it was at the first test, and the
 * activities a test starts destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubCase {
    private static final Map<Field, Object> initialState = snapshot();
    protected StubServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    private static Map<Field, Object> snapshot() {
        Map<Field, Object> state = new LinkedHashMap<>();
        for (Field field : RalneTro.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    state.put(field, copy(field.get(null)));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return state;
    }

    /**
     * A fresh class holds empty arrays and no objects but strings, so the state is right even
     * when another test ran the app first.
     */
    private static Object copy(Object value) {
        if (value != null && value.getClass().isArray()) {
            return Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
        }
        return value instanceof String || value instanceof Number || value instanceof Boolean ? value : null;
    }

    @Before
    public void startStub() throws Exception {
        for (Map.Entry<Field, Object> entry : initialState.entrySet()) {
            entry.getKey().set(null, copy(entry.getValue()));
        }
        server = StubServer.start(0, 0, Paths.get("stubs/data.json"));
        System.setProperty("ralnetro.api", server.apiUrl());
        new ZantrioApi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, getClass().getSimpleName());
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        RalneTro.powerOn = false;
        RalneTro.disconnect();
        server.stop();
    }

    /** Starts the main screen as the launcher's continue button does. */
    protected RalneTro startMain() {
        ActivityController<RalneTro> controller = Robolectric.buildActivity(RalneTro.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** A new user: terms OK, the register form, then the relay connection and the join. */
    protected RalneTro registerAndConnect(String name) {
        RalneTro main = startMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTermsDialogButton).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.usernameField)).setText(name);
        ((EditText) register.findViewById(R.id.emailField)).setText("budi@contoh.id");
        register.findViewById(R.id.registerButton).performClick();
        waitFor(() -> RalneTro.connected && RalneTro.joined);
        return main;
    }

    /** Lets the app's threads and the main looper run for a while. */
    protected static void runFor(long millis) {
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs until the condition holds, failing after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            runFor(20);
        }
        assertTrue("condition not reached in time " + RalneTro.registered + RalneTro.loggedIn + RalneTro.connected + RalneTro.joined + RalneTro.powerOn + " " + RalneTro.statusText + " " + RalneTro.channel, condition.getAsBoolean());
        runFor(100);
    }
}
