/*
 * Drives the app end to end against the stub relay: registers a user, opens the floating
 * push-to-talk overlay, and checks talking, refusals, the overlay's buttons and drag, audio both
 * ways, control packets and pings. The microphone is fed a 440 Hz sine at 11025 samples a second,
 * and audio that comes back is judged by offTone against that same sine. A raw socket acts as a
 * second client; its reader thread copies every byte into heard as ISO-8859-1 text, so byte
 * markers can be found with indexOf. Most steps act, then poll a condition through waitFor, which
 * also pumps the main looper.
 */
package com.ralnetro;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AudioDecoder;
import unnamed.AudioEncoder;
import unnamed.StatusTask;

public class TalkTest extends StubCase {
    /**
     * Tone frequency and amplitude; samples are 16-bit at 11025 a second, so AMP 8000 stays well
     * inside the short range of -32768 to 32767.
     */
    private static final double HZ = 440, AMP = 8000;
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * A StringBuffer because the peer's reader thread appends to it while the test thread searches
     * it.
     */
    private final StringBuffer heard = new StringBuffer();
    private RalneTro main;
    private ServiceController<Melayang> overlay;
    private Socket peer;

    /** The microphone hears a tone, read at the pace of a real one. */
    @Before
    public void toneIntoMic() {
        // A one-element array so the anonymous source can advance the sample position across
        // reads; a captured local long could not be changed from inside it.
        long[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int length, boolean blocking) {
                // Sleeps for the time the bytes would take to record: 2 bytes per sample at 11025
                // samples a second is 22050 bytes a second, so a 2048-byte read waits about 93 ms.
                LockSupport.parkNanos(length * 1_000_000_000L / 22050);
                // Continues the sine from the absolute sample index, so consecutive reads join
                // without a phase jump.
                System.arraycopy(pcm(at[0], length / 2), 0, b, offset, length);
                at[0] += length / 2;
                return length;
            }
        });
    }

    @After
    public void forgetOverlay() {
        // StubCase restores only RalneTro's static fields, so the overlay's static label is
        // cleared here for the next test.
        Melayang.channelLabel = null;
    }

    private static byte[] pcm(long start, int samples) {
        byte[] b = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // Sample n is AMP·sin(2π·440·n/11025), with n counted from start, so pcm(4096, 4096)
            // continues exactly where pcm(0, 4096) ended.
            short s = (short) (AMP * Math.sin(2 * Math.PI * HZ * (start + i) / 11025));
            // Little-endian: the low byte first, then the high byte from the arithmetic shift.
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /** Energy off the tone (AMP at HZ, any phase) relative to the tone's own. */
    private static double offTone(byte[] pcm) {
        int n = pcm.length / 2;
        double s = 0, c = 0, e = 0;
        for (int i = 0; i < n; i++) {
            // The low byte is masked to 0..255 while the high byte keeps its sign through the
            // shift, which rebuilds the signed sample.
            double x = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)), w = 2 * Math.PI * HZ * i / 11025;
            s += x * Math.sin(w);
            c += x * Math.cos(w);
            e += x * x;
        }
        // s and c correlate the signal with sine and cosine, so hypot(s, c) is about AMP·n/2 for
        // the tone at any phase; the result is the energy left after subtracting that tone,
        // divided by the tone's energy AMP²·n/2. A clean tone gives (AMP²n/2 − AMP²n)/(AMP²n/2) +
        // 1 = 0 and silence gives 1, so the tests' bound of 0.05 allows 5% of the tone's energy as
        // error.
        return (e - 2 * AMP * Math.hypot(s, c)) / (AMP * AMP * n / 2) + 1;
    }

    private static String str(byte[] b) {
        // ISO-8859-1 maps each byte to one char and back, so binary markers and frames survive as
        // text and string indexes equal byte offsets.
        return new String(b, ISO_8859_1);
    }

    private void send(String s) throws IOException {
        peer.getOutputStream().write(s.getBytes(ISO_8859_1));
    }

    private static String control(String text) {
        // Frames a control message between RalneTro's controlHead and controlTail bytes.
        return str(RalneTro.controlHead) + text + str(RalneTro.controlTail);
    }

    private void connect() {
        main = registerAndConnect("Budi");
        // registerAndConnect waits only for connected and joined; this also waits until the stub
        // server places the user in channel 200.
        waitFor(() -> server.channelOf(RalneTro.userId) == 200);
    }

    /** A second client, a raw socket: joins channel 200 and keeps what it hears. */
    private void peerJoins() throws IOException {
        // Connects straight to the stub's relay port as a second client.
        peer = new Socket("127.0.0.1", server.relayPort());
        new Thread(() -> {
            byte[] b = new byte[8192];
            try {
                // read returns -1 at end of stream, which ends the loop; each chunk is appended as
                // it arrives.
                for (int n; (n = peer.getInputStream().read(b)) > 0; ) {
                    heard.append(new String(b, 0, n, ISO_8859_1));
                }
            } catch (IOException ignored) {
            }
        }).start();
        // A join with name Peer and id P1 on channel 200; the wait below confirms that the server
        // placed P1 there.
        send(control("1#Peer#P1#200#0##"));
        waitFor(() -> server.channelOf("P1") == 200);
    }

    private View openOverlay() {
        // Grants the overlay permission in Robolectric's settings before the float button is
        // clicked.
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.floatButton).performClick();
        // The click only requests the service; the test builds and creates it by hand from the
        // captured intent, and Melayang.pttButton is read after create().
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(Melayang.class.getName(), started.getComponent().getClassName());
        assertTrue(RalneTro.floatingActive);
        overlay = Robolectric.buildService(Melayang.class, started).create();
        return Melayang.pttButton;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the tests care only about the action and
        // position.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void press(View ptt) {
        touch(ptt, ACTION_DOWN, 0, 0);
    }

    private static void release(View ptt) {
        touch(ptt, ACTION_UP, 0, 0);
    }

    private static boolean transmitting() {
        // Counts as sending only while talking is set and the recorder's recording flag is clear.
        return RalneTro.talking && !RalneTro.recorder.recording;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void overlayTalksInHoldAndToggleModeUntilTheLimitThenAfterTheCooldown() throws Exception {
        connect();
        View ptt = openOverlay();
        // Three short transmissions with 600 ms between them are allowed; the fourth press is
        // refused, and the lock then sets.
        for (int i = 0; i < 3; i++) {
            press(ptt);
            assertTrue(transmitting());
            release(ptt);
            runFor(600);
        }
        press(ptt);
        assertFalse(transmitting());
        release(ptt);
        waitFor(() -> RalneTro.locked);
        press(ptt);
        assertFalse(RalneTro.talking);
        release(ptt);
        // cooldownTicks is private to StatusTask and is set through reflection; the test then
        // relies on the lock clearing within waitFor's ten seconds.
        Field cooldown = StatusTask.class.getDeclaredField("cooldownTicks");
        cooldown.setAccessible(true);
        cooldown.setInt(null, 95);
        waitFor(() -> !RalneTro.locked);
        press(ptt);
        assertTrue(transmitting());
        release(ptt);
        runFor(600);

        // In toggle mode a press alone does not talk; the release starts sending, and the next
        // press and release stop it.
        main.findViewById(R.id.toggleModeSwitch).performClick();
        press(ptt);
        assertFalse(RalneTro.talking);
        release(ptt);
        assertTrue(transmitting());
        press(ptt);
        release(ptt);
        assertFalse(RalneTro.talking || transmitting());
    }

    @Test
    public void overlayRefusesAndItsButtonsWork() throws Exception {
        connect();
        View ptt = openOverlay();
        View root = ptt.getRootView();
        // Each refusal is checked through its toast: channel 100 allows modulation only with
        // permission, a broadcast mutes the user, and another speaker's packet blocks the press.
        RalneTro.changeChannel(100);
        press(ptt);
        assertEquals("Khusus Yang punya ijin saja yang bisa bermodulasi di CH 300", ShadowToast.getTextOfLatestToast());
        RalneTro.changeChannel(0);
        // broadcasting is set by hand; the wait also covers the switch back to relay channel 200
        // that changeChannel(0) causes.
        RalneTro.broadcasting = true;
        waitFor(() -> RalneTro.muted && !RalneTro.channelSwitching && server.channelOf(RalneTro.userId) == 200);
        press(ptt);
        assertEquals("MUTE", ShadowToast.getTextOfLatestToast());
        RalneTro.broadcasting = false;
        // A type 1 control from Andi makes the receiver active, so the next press meets someone
        // already talking.
        server.sendControl(200, 1, "Andi", "A1", "");
        waitFor(() -> RalneTro.receiver.activeTime > 0 && !RalneTro.muted);
        press(ptt);
        assertEquals("Sedang Ada Yang Berbicara", ShadowToast.getTextOfLatestToast());

        // Settings panel: mike toggles micReady, spekr flips the speakerphone from whatever state
        // it was in, and each back button hides its panel.
        click(root, R.id.setting);
        assertEquals(View.GONE, root.findViewById(R.id.con1).getVisibility());
        AudioManager audio = main.getSystemService(AudioManager.class);
        boolean speaker = audio.isSpeakerphoneOn();
        click(root, R.id.mike);
        click(root, R.id.spekr);
        assertFalse(RalneTro.micReady);
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        click(root, R.id.mike);
        assertTrue(RalneTro.micReady);
        click(root, R.id.bkbtn2);
        assertEquals(View.GONE, root.findViewById(R.id.con2).getVisibility());

        // A full channel (maxUsers) goes inactive; the channel button then returns home.
        RalneTro.changeChannel(51);
        // changeChannel(51) lands on relay channel 251, just as changeChannel(0) landed on 200.
        waitFor(() -> server.channelOf(RalneTro.userId) == 251);
        // With maxUsers 0 the channel counts as full, so the first channel-button click marks it
        // inactive and the second goes home to 200.
        RalneTro.maxUsers = 0;
        click(root, R.id.bkbtn);
        assertFalse(RalneTro.channelActive);
        click(root, R.id.bkbtn);
        waitFor(() -> server.channelOf(RalneTro.userId) == 200);
        assertEquals("200\nUmum", text(R.id.channelView));
        assertEquals("200", ((TextView) root.findViewById(R.id.chann)).getText().toString());

        View handle = root.findViewById(R.id.draggable);
        // A drag of 50 by 20 pixels on the handle; the window's x becomes 50 and its y 120.
        touch(handle, ACTION_DOWN, 300, 300);
        touch(handle, ACTION_MOVE, 350, 320);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(50, at.x);
        assertEquals(120, at.y);

        // Clears earlier started activities, so the next one read is the one the exit button
        // launches.
        app.clearNextStartedActivities();
        click(root, R.id.exit);
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();
        assertEquals(RalneTro.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertFalse(RalneTro.floatingActive);
    }

    @Test
    public void toneAtTheMicIsHeardByThePeerAndThePeersToneIsPlayed() throws Exception {
        connect();
        peerJoins();
        View ptt = openOverlay();
        press(ptt);
        String marker = str(RalneTro.audioMarker), endMarker = str(RalneTro.endMarker);
        // A marker found at or past character 4200 means more than two 2048-byte frames' worth of
        // data has already arrived.
        waitFor(() -> heard.indexOf(marker, 2100 * 2) > 0);
        release(ptt);
        waitFor(() -> heard.indexOf(endMarker) > 0);
        String got = heard.toString();
        // The first control packet is the talk start; its text after the head must end with
        // #Budi#, the user id and #200#1##.
        int head = got.indexOf(str(RalneTro.controlHead));
        String tx = got.substring(head + 3, got.indexOf(str(RalneTro.controlTail)));
        assertTrue(tx, tx.endsWith("#Budi#" + RalneTro.userId + "#200#1##"));
        String frameHead = "#O#Budi#200# #H#" + marker;
        int frames = 0, end = 0;
        // Walks the frames: each head is followed by 2048 encoded bytes, which must decode to the
        // tone within 5% of its energy, and the search resumes after each frame's data.
        for (int at = got.indexOf(frameHead); at > 0; at = got.indexOf(frameHead, end), frames++) {
            end = at + frameHead.length() + 2048;
            assertTrue(offTone(AudioDecoder.decode(got.substring(end - 2048, end).getBytes(ISO_8859_1))) < 0.05);
        }
        assertTrue(frames >= 3);
        // The end marker, three chars long, sits right after the last frame and ends the stream.
        assertEquals(got.length() - 3, got.indexOf(endMarker, end));

        // The talk limit ends a long transmission with its sound.
        RalneTro.talkLimit = 0;
        // With talkLimit 0 the press is cut off at once: talking clears, a second end marker
        // follows the earlier stream, and the timeout sound plays.
        press(ptt);
        waitFor(() -> !RalneTro.talking && heard.indexOf(endMarker, got.length()) > 0);
        assertTrue(shadowOf(RalneTro.soundPool).wasResourcePlayed(R.raw.talk_timeout));
        release(ptt);

        // The peer talks; the track plays in real time.
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Captures what the AudioTrack is given and sleeps for its playing time at 22050 bytes a
        // second, so playback is paced like a real track.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            played.write(pcm, 0, pcm.length);
            LockSupport.parkNanos(pcm.length * 1_000_000_000L / 22050);
        });
        send(control("2#Peer#P1#200#1##"));
        waitFor(() -> RalneTro.receiving);
        for (int i = 0; i < 4; i++) {
            // Four frames of 4096 samples each with continuous phase; each should play back as
            // 8192 bytes of PCM.
            send("#O#Peer#200#Halo#H#" + marker + str(AudioEncoder.encode(pcm(i * 4096, 4096))));
        }
        send(endMarker);
        // The volume meter reaching 100 and the frame label reading Peer Halo show that the
        // frames' name and text reached the screen.
        waitFor(() -> ((ProgressBar) main.findViewById(R.id.volumeMeter)).getProgress() == 100);
        assertEquals("Peer Halo", text(R.id.frameLabel));
        // Waits for the four frames plus the whole end tone; each 8192-byte block must be the
        // tone, and what follows must be exactly endTone11025.
        waitFor(() -> played.size() >= 4 * 8192 + RalneTro.endTone11025.length);
        byte[] out = played.toByteArray();
        for (int i = 0; i < 4; i++) {
            assertTrue(offTone(Arrays.copyOfRange(out, i * 8192, (i + 1) * 8192)) < 0.05);
        }
        assertArrayEquals(RalneTro.endTone11025, Arrays.copyOfRange(out, 4 * 8192, out.length));
    }

    private void expect(int type, String data, BooleanSupplier reached) {
        // Sends a control packet of the given type from Andi (A1) on channel 200, then waits for
        // its effect.
        server.sendControl(200, type, "Andi", "A1", data);
        waitFor(reached);
    }

    @Test
    public void controlPacketsFromTheRelayReachTheScreenAndState() {
        connect();
        RalneTro.statusClearTicks = -1000;
        // The packets run in order and some build on earlier ones: type 14 sets 40 points, then
        // type 15 with 5:x adds 5 to make 45.
        expect(1, "", () -> text(R.id.logLabel).contains("1. A1 Andi"));
        expect(4, "Jalan ditutup", () -> text(R.id.noticeLabel).equals("Jalan ditutup"));
        expect(5, "Halo semua", () -> RalneTro.streamMessage.equals("Halo semua"));
        expect(7, "nama=Andi", () -> text(R.id.statusLabel).equals("Masuk: Andi"));
        expect(8, "", () -> text(R.id.statusLabel).equals("BEEP"));
        expect(16, "Makasih", () -> text(R.id.noticeLabel).equals("Anda mendapat poin\nAndi:Makasih"));
        expect(14, "40", () -> RalneTro.points == 40);
        expect(15, "5:x", () -> RalneTro.points == 45 && RalneTro.bonusReceived
                && text(R.id.noticeLabel).equals("Anda mendapatkan Bonus Poin dari: A1 Andi"));
        expect(12, "r1", () -> text(R.id.speakerLabel).contains("Pelapor: Andi A1"));
        expect(13, "", () -> RalneTro.waitRequested);
        expect(11, "300", () -> RalneTro.channelMode == 300);
        expect(9, "300", () -> RalneTro.privateAllowed && text(R.id.statusLabel).equals("Modulasi Aktif"));
        // talking is set by hand before types 6 and 10, so that their clearing of it can be seen.
        RalneTro.talking = true;
        expect(6, "", () -> !RalneTro.talking);
        RalneTro.talking = true;
        expect(10, "", () -> !RalneTro.talking && text(R.id.statusLabel).equals("Modulasi OFF"));
        // The bonusReceived flag set by type 15 must clear again on its own.
        waitFor(() -> !RalneTro.bonusReceived);

        // Broadcast: Mute opens over everything, then closes.
        app.clearNextStartedActivities();
        // Type 2 from a broadcaster with data 7 starts the Mute activity; type 3 then finishes it
        // and unmutes.
        server.sendControl(200, 2, "Siaran", "B1", "7");
        waitFor(() -> RalneTro.muted);
        Intent mute = app.getNextStartedActivity();
        assertEquals(Mute.class.getName(), mute.getComponent().getClassName());
        Mute screen = Robolectric.buildActivity(Mute.class, mute).setup().get();
        server.sendControl(200, 3, "Siaran", "B1", "");
        waitFor(() -> screen.isFinishing() && !RalneTro.muted);
    }

    @Test
    public void answeredPingsKeepTheConnection() {
        connect();
        // Kept so the test can show afterwards that the same socket survived, with no reconnect.
        Socket socket = RalneTro.socket;
        // A ping every two seconds; one left unanswered would drop the connection at the next.
        RalneTro.periodicTaskInterval = 0;
        // Seven seconds span three pings at two-second spacing.
        runFor(7000);
        assertTrue(RalneTro.connected);
        assertSame(socket, RalneTro.socket);
    }
}
