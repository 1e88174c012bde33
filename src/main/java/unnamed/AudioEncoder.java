/*
 * Compresses 16-bit PCM into 4-bit ADPCM by predicting each sample and coding only the difference,
 * scaled by a step size that grows or shrinks with each code. encode updates predictor and index
 * from the code exactly as AudioDecoder does, so both sides stay in step. STEPS, INDEX_STEP and
 * clamp are shared with the decoder.
 */
package unnamed;

/**
 * 4-bit IMA ADPCM encoder: 8192 bytes of 16-bit little-endian mono PCM (4096 samples) become 2048
 * bytes, two samples per byte, low nibble first. The state starts at predictor 0, index 0 for
 * every chunk, so each chunk decodes on its own.
 */
public final class AudioEncoder {

    static final int[] STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
            1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
            24623, 27086, 29794, 32767
    };
    static final int[] INDEX_STEP = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    private AudioEncoder() {
    }

    public static byte[] encode(byte[] pcm) {
        // The length is truncated: 8194 bytes also give 2048 bytes of output, and the trailing
        // sample is dropped.
        byte[] out = new byte[pcm.length / 4];
        int predictor = 0;
        int index = 0;
        for (int n = 0; n < out.length * 2; n++) {
            int sample = (short) ((pcm[2 * n] & 0xFF) | (pcm[2 * n + 1] << 8));
            int step = STEPS[index];
            int diff = sample - predictor;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            int delta = step >> 3;
            // For a first sample of 1000 with step 7, all three bits set and delta becomes 0+7+3+1
            // = 11, giving code 7, predictor 11 and index 0+8 = 8.
            if (diff >= step) {
                code |= 4;
                diff -= step;
                delta += step;
            }
            if (diff >= step >> 1) {
                code |= 2;
                diff -= step >> 1;
                delta += step >> 1;
            }
            if (diff >= step >> 2) {
                code |= 1;
                delta += step >> 2;
            }
            predictor = clamp(predictor + ((code & 8) != 0 ? -delta : delta));
            index = Math.max(0, Math.min(88, index + INDEX_STEP[code]));
            // ORs into a zeroed byte: even n fills the low nibble and odd n the high one.
            out[n >> 1] |= (byte) ((n & 1) == 0 ? code : code << 4);
        }
        return out;
    }

    static int clamp(int v) {
        return Math.max(-32768, Math.min(32767, v));
    }
}
