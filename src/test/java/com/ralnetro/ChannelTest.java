/*
 * Checks channel switching by keypad and picker, when StatusTask sends the join and drops buffered
 * audio, and what nicknames cost, against the stub relay from StubCase. Raw sockets stand in as
 * peers: each writes a join framed like the client's packets and reads what the relay forwards,
 * running the main looper while it waits.
 */
package com.ralnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Buffer;
import unnamed.ChannelPicker;
import unnamed.PacketReader;
import unnamed.PlaybackController;
import unnamed.StatusTask;
import unnamed.ZantrioApi;

public class ChannelTest extends StubCase {

    @Test
    public void keypadMovesTheClientAndTheRelayKeepsAudioOnTheChannel() throws IOException {
        RalneTro main = registerAndConnect("Budi");
        main.findViewById(R.id.keypadButton).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        TextView shown = pad.findViewById(R.id.textField);
        // A first digit of 4 is expected to be refused, so the field keeps its placeholder.
        press(pad, R.id.n4);
        assertEquals("---", shown.getText().toString());
        // 399 exceeds the maximum of 300, so sending is expected to show the limit message and
        // leave the pad open.
        press(pad, R.id.n3, R.id.n9, R.id.n9, R.id.sendChannelButton);
        assertEquals("399", shown.getText().toString());
        assertEquals("Ch Maksimal 300", ((TextView) pad.findViewById(R.id.textField1)).getText().toString());
        assertTrue(pad.isShowing());

        // With the minimum raised to 210, the entered 200 is expected to be lifted to 210 and the
        // pad to close.
        RalneTro.minChannel = 210;
        press(pad, R.id.backspace, R.id.backspace, R.id.backspace, R.id.n2, R.id.n0, R.id.n0,
                R.id.sendChannelButton);
        assertFalse(pad.isShowing());
        assertEquals(210, RalneTro.channel);

        main.findViewById(R.id.keypadButton).performClick();
        press(ShadowDialog.getLatestDialog(), R.id.n2, R.id.n5, R.id.n1, R.id.sendChannelButton);
        waitFor(() -> server.channelOf(RalneTro.userId) == 251);
        assertEquals("251\nObrolan Santai", ((TextView) main.findViewById(R.id.channelView)).getText().toString());
        // One peer joins the new channel and one the old default: only the one on 251 should get
        // the talk packet, and the other should get nothing within half a second.
        Socket near = peer("P1", 251);
        Socket far = peer("P2", 200);
        RalneTro.setTalking(true);
        assertTrue(read(near, "#O#Budi#251#").contains("#O#Budi#251#"));
        assertEquals("", read(far, null));
    }

    @Test
    public void pickerScansChannelByChannelThenJoins() {
        registerAndConnect("Budi");
        ChannelPicker picker = RalneTro.channelPicker;
        picker.setValue(204);
        // setValue alone notifies no listener, so the change from 200 to 204 is delivered by hand;
        // one scan sound per step gives four, for 201 to 204.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 200, 204);
        waitFor(() -> server.channelOf(RalneTro.userId) == 204);
        assertEquals(204, RalneTro.channel);
        assertEquals(4, shadowOf(RalneTro.soundPool).getResourcePlaybacks(R.raw.scan).size());
    }

    @Test
    public void joinWaitsForTheSwitchTicksAndBufferedAudioIsDroppedEvery3001Ticks() throws IOException {
        // The connection state is set by hand without joining, so StatusTask's ticks alone decide
        // when the join goes out.
        RalneTro.socket = new Socket("127.0.0.1", server.relayPort());
        RalneTro.userId = "U1";
        RalneTro.powerOn = RalneTro.connected = true;
        StatusTask task = new StatusTask();
        task.run();
        // After the switch, two ticks and 200 ms still leave the relay without a channel (-1); the
        // join is expected on the third tick.
        PlaybackController.changeChannel(251);
        task.run();
        task.run();
        runFor(200);
        assertEquals(-1, server.channelOf("U1"));
        task.run();
        waitFor(() -> server.channelOf("U1") == 251);

        RalneTro.receiver = new PacketReader(null, null);
        RalneTro.receiver.buffer = new Buffer();
        // The join tick is the first of the 3001.
        for (int round = 0; round < 2; round++) {
            RalneTro.receiver.buffer.append(new byte[100], 100);
            // Round 0 starts at 2 because the join tick was tick 1, so each round keeps the 100
            // bytes through 3000 ticks and tick 3001 drops them.
            for (int i = round == 0 ? 2 : 1; i < 3001; i++) {
                task.run();
            }
            assertEquals(100, RalneTro.receiver.buffer.copyAll().length);
            task.run();
            assertEquals(0, RalneTro.receiver.buffer.copyAll().length);
        }
    }

    @Test
    public void nicknameCostsFivePointsClearingIsFreeAndPeersSeeIt() throws IOException {
        RalneTro main = registerAndConnect("Budi");
        Socket peer = peer("P1", 200);
        // With the 10-point bonus claimed, saving a nickname should leave 5 points and reach the
        // peer as a packet holding #7#nama= and the new name.
        assertTrue(ZantrioApi.claimBonus(10));
        nickname(main, "Joko", R.id.saveNicknameButton);
        assertEquals(5, RalneTro.points);
        assertTrue(read(peer, "#7#nama=Joko#").contains("#7#nama=Joko#"));

        nickname(main, "", R.id.delNicknameButton);
        assertEquals(5, RalneTro.points);
        assertTrue(read(peer, "#7#nama=Budi#").contains("#7#nama=Budi#"));

        // At 4 points, one below the price, saving is refused: points and nickname stay as they
        // are, a toast explains, and the peer receives nothing.
        RalneTro.points = 4;
        nickname(main, "Ani", R.id.saveNicknameButton);
        assertEquals(4, RalneTro.points);
        assertEquals("", RalneTro.nickname);
        assertEquals("Poin tidak cukup \n perlu 5 poin", ShadowToast.getTextOfLatestToast());
        assertEquals("", read(peer, null));
    }

    private static void press(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    /**
     * Opens the nickname dialog, types the name and presses the given save or delete button.
     */
    private static void nickname(RalneTro main, String name, int button) {
        main.findViewById(R.id.nicknameButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nicknameInput)).setText(name);
        dialog.findViewById(button).performClick();
    }

    /** A raw relay client that joined the channel. */
    private Socket peer(String number, int channel) throws IOException {
        Socket s = new Socket("127.0.0.1", server.relayPort());
        // Packet id 1, the number as both name and number, the channel and type 0 for a join,
        // framed by the client's own control head and tail; ISO-8859-1 gives one byte per char.
        byte[] body = ("1#" + number + "#" + number + "#" + channel + "#0##").getBytes(StandardCharsets.ISO_8859_1);
        s.getOutputStream().write(RalneTro.controlHead);
        s.getOutputStream().write(body);
        s.getOutputStream().write(RalneTro.controlTail);
        runFor(200);
        return s;
    }

    /** What arrives until the text is seen (5 s at most), or for half a second when none is awaited. */
    private static String read(Socket s, String until) throws IOException {
        StringBuilder got = new StringBuilder();
        byte[] b = new byte[65536];
        // Reads time out after 100 ms, so 5 rounds give about half a second when nothing is
        // awaited, and 50 rounds give about 5 s.
        s.setSoTimeout(100);
        for (int i = 0; i < (until == null ? 5 : 50) && (until == null || got.indexOf(until) < 0); i++) {
            try {
                int n = s.getInputStream().read(b);
                if (n < 0) {
                    break;
                }
                got.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
            } catch (SocketTimeoutException e) {
                // Each timeout also runs the main looper, so client work posted there keeps going.
                runFor(0);
            }
        }
        return got.toString();
    }
}
