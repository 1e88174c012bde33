/*
 * Expands each 4-bit code back into a 16-bit sample by replaying the encoder's predictor and
 * step-index updates with the same tables and clamp. Its output therefore matches the encoder's
 * own reconstruction sample for sample.
 */
package unnamed;

/**
 * 4-bit IMA ADPCM decoder, the reverse of AudioEncoder: 2048 bytes become 8192 bytes of 16-bit
 * little-endian PCM, state reset per chunk.
 */
public final class AudioDecoder {

    private AudioDecoder() {
    }

    public static byte[] decode(byte[] adpcm) {
        byte[] out = new byte[adpcm.length * 4];
        int predictor = 0;
        int index = 0;
        for (int n = 0; n < adpcm.length * 2; n++) {
            // Low nibble first; the mask after the signed shift drops the sign bits, so a byte
            // 0xA5 yields 5 and then 10.
            int code = (n & 1) == 0 ? adpcm[n >> 1] & 0x0F : (adpcm[n >> 1] >> 4) & 0x0F;
            int step = AudioEncoder.STEPS[index];
            int delta = step >> 3;
            if ((code & 4) != 0) {
                delta += step;
            }
            if ((code & 2) != 0) {
                delta += step >> 1;
            }
            if ((code & 1) != 0) {
                delta += step >> 2;
            }
            predictor = AudioEncoder.clamp(predictor + ((code & 8) != 0 ? -delta : delta));
            index = Math.max(0, Math.min(88, index + AudioEncoder.INDEX_STEP[code]));
            out[2 * n] = (byte) predictor;
            out[2 * n + 1] = (byte) (predictor >> 8);
        }
        return out;
    }
}
