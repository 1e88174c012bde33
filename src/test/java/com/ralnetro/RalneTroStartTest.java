/*
 * Follows the main screen through a first start with registration and joining, a second start with
 * the saved account, the checks on registration input, a terms dialog that only its button closes,
 * and reconnection after the relay restarts. Every test runs against StubCase's stub server and
 * uses waitFor wherever the relay answers asynchronously.
 */
package com.ralnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class RalneTroStartTest extends StubCase {

    @Test
    public void newUserRegistersLogsInAndJoinsTheChannel() {
        RalneTro main = registerAndConnect("Budi");
        assertEquals("Budi", RalneTro.userName);
        assertEquals("200\nUmum", ((TextView) main.findViewById(R.id.channelView)).getText().toString());
        // The picker spans 200 to 300, and channelNames is indexed by channel number.
        assertEquals(200, RalneTro.channelPicker.getMinValue());
        assertEquals(300, RalneTro.channelPicker.getMaxValue());
        assertEquals("Info Lalu Lintas", RalneTro.channelNames[250]);
        assertEquals(200, server.channelOf(RalneTro.userId));
        assertTrue(RalneTro.pin.matches("\\d{4}"));

        // A second start logs straight in with the saved account.
        String userId = RalneTro.userId;
        // Statics survive between starts, so the state that forces a fresh login is reset;
        // clearing userId shows that the id in the account dialog came from the saved account.
        RalneTro.disconnect();
        RalneTro.loggedIn = false;
        RalneTro.homeChannel = 0;
        RalneTro.userId = "";
        startMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTermsDialogButton).performClick();
        TextView account = ShadowDialog.getLatestDialog().findViewById(R.id.accountText);
        assertTrue(account.getText().toString().contains(userId));
        waitFor(() -> RalneTro.connected && RalneTro.joined);
        assertEquals(200, server.channelOf(userId));
    }

    @Test
    public void termsStayUntilOk() {
        startMain();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Back leaves the terms dialog open and marks its close button with an error.
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        assertNotNull(((TextView) terms.findViewById(R.id.closeTermsDialogButton)).getError());
    }

    @Test
    public void registerRejectsBadInputAndShowsARefusal() {
        startMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTermsDialogButton).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        EditText name = register.findViewById(R.id.usernameField);
        EditText address = register.findViewById(R.id.emailField);
        address.setText("budi@contoh.id");
        // Each of the four names must set an error; the error is cleared first, so each round is
        // judged afresh.
        for (String bad : new String[]{"ab", "si babi", "Budi!", "12345"}) {
            name.setText(bad);
            name.setError(null);
            register.findViewById(R.id.registerButton).performClick();
            assertNotNull(bad, name.getError());
        }
        name.setText("Budi");
        // A short address is rejected as well, and nothing is registered.
        address.setText("Jl");
        register.findViewById(R.id.registerButton).performClick();
        assertNotNull(address.getError());
        assertFalse(RalneTro.registered);

        // The server refuses an id that it has already: the dialog stays open.
        name.setText("Budi");
        address.setText("budi@contoh.id");
        // The first valid register logs in; registering the same name again from the reshown
        // dialog must leave loggedIn false and the dialog open.
        register.findViewById(R.id.registerButton).performClick();
        assertTrue(RalneTro.loggedIn);
        RalneTro.loggedIn = false;
        register.show();
        register.findViewById(R.id.registerButton).performClick();
        assertFalse(RalneTro.loggedIn);
        assertTrue(register.isShowing());
    }

    @Test
    public void reconnectsWhenTheRelayIsBack() {
        registerAndConnect("Budi");
        // The API port is the number before the URL's trailing slash, so an address ending in
        // :8000/ gives 8000.
        int apiPort = Integer.parseInt(server.apiUrl().replaceAll(".*:(\\d+)/$", "$1"));
        int relayPort = server.relayPort();
        // The keep-alive finds the relay gone: a ping every two seconds here.
        RalneTro.periodicTaskInterval = 0;
        server.stop();
        waitFor(() -> !RalneTro.connected);
        waitFor(() -> "Menyambung..".equals(RalneTro.statusText));
        // The relay comes back on the same ports, so the client reconnects to the address it
        // already has.
        server = StubServer.start(apiPort, relayPort, null);
        waitFor(() -> RalneTro.connected && RalneTro.joined);
        assertEquals(200, server.channelOf(RalneTro.userId));
    }
}
