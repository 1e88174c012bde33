package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioCodecTest {

    @Test
    public void toneSurvivesEncodeDecode() {
        byte[] pcm = new byte[8192];
        for (int n = 0; n < 4096; n++) {
            int s = (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * n / 11025.0));
            pcm[2 * n] = (byte) s;
            pcm[2 * n + 1] = (byte) (s >> 8);
        }
        byte[] coded = AudioEncoder.encode(pcm);
        assertEquals(2048, coded.length);
        byte[] out = AudioDecoder.decode(coded);
        assertEquals(8192, out.length);
        double err = 0, sig = 0;
        // skip the first 64 samples while the step size adapts from index 0
        for (int n = 64; n < 4096; n++) {
            int a = (short) ((pcm[2 * n] & 0xFF) | (pcm[2 * n + 1] << 8));
            int b = (short) ((out[2 * n] & 0xFF) | (out[2 * n + 1] << 8));
            err += (double) (a - b) * (a - b);
            sig += (double) a * a;
        }
        assertTrue("error/signal " + err / sig, err < sig / 100);
    }
}
