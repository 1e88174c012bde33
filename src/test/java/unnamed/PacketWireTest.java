/*
 * Sends a tone end to end: PacketWriter writes it into a byte stream, PacketReader feeds those
 * bytes to a PlaybackThread, and a ShadowAudioTrack listener collects what is played. The test
 * checks the frame's sender, channel and message, and the end tone that follows the audio. It also
 * checks that the played samples keep the error energy under 1 % of the input's. Each thread is
 * started and then polled with waitFor.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnetro.RalneTro;
import com.ralnetro.StubCase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

public class PacketWireTest extends StubCase {

    @Test
    public void toneGoesFromWriterThroughReaderToTheTrack() {
        byte[] pcm = new byte[8192];
        for (int n = 0; n < 4096; n++) {
            // 4096 samples of a 440 Hz sine at 11025 samples per second with amplitude 8000,
            // stored as 16-bit little-endian.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 11025.0));
            pcm[2 * n] = (byte) s;
            pcm[2 * n + 1] = (byte) (s >> 8);
        }
        RalneTro.senderTag = "Budi";
        RalneTro.channelId = 250;
        RalneTro.streamMessage = "halo";
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        PacketWriter writer = new PacketWriter(wire);
        writer.start();
        // append has to wait until the writer's thread has set up its buffer.
        waitFor(() -> writer.buffer != null);
        writer.buffer.append(pcm, pcm.length);
        waitFor(() -> wire.size() > 0);
        writer.draining = true; // the key is released: the end marker follows
        waitFor(() -> !writer.draining);
        writer.stopped = true;
        waitFor(() -> !writer.isAlive());
        byte[] bytes = wire.toByteArray();

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        PlaybackThread player = new PlaybackThread();
        player.start();
        waitFor(() -> player.getState() == Thread.State.TIMED_WAITING); // its buffer is there
        new PacketReader(new ByteArrayInputStream(bytes), player).run();
        assertEquals("Budi 250 halo", RalneTro.currentFrame.sender + " " + RalneTro.currentFrame.channel
                + " " + RalneTro.currentFrame.message);

        int tone = RalneTro.endTone11025.length;
        // Waits for the 8192 bytes of played audio plus the whole end tone.
        waitFor(() -> played.size() >= 8192 + tone);
        player.stopRequested = true;
        waitFor(() -> !player.isAlive());
        byte[] out = played.toByteArray();
        assertArrayEquals(RalneTro.endTone11025, Arrays.copyOfRange(out, 8192, 8192 + tone));
        double err = 0, sig = 0;
        // Samples are compared from index 64 on; the assert needs the summed squared error below
        // one hundredth of the signal's energy.
        for (int n = 64; n < 4096; n++) {
            // The high byte keeps its sign through the shift and the low byte is masked, which
            // rebuilds each signed sample.
            int a = (short) ((pcm[2 * n] & 0xFF) | (pcm[2 * n + 1] << 8));
            int b = (short) ((out[2 * n] & 0xFF) | (out[2 * n + 1] << 8));
            err += (double) (a - b) * (a - b);
            sig += (double) a * a;
        }
        assertTrue("error/signal " + err / sig, err < sig / 100);
    }
}
