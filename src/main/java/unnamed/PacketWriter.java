/*
 * A background thread that takes raw bytes from its Buffer in 8192-byte chunks. It encodes each
 * chunk, puts a '#'-separated text header and the audio marker in front, and writes the result to
 * the output stream. Setting draining flushes whatever is queued: the rest is zero-padded to whole
 * chunks and sent, then the end marker is written and draining is cleared. writeFailed shows
 * whether the most recent write attempt threw an IOException.
 */
package unnamed;

import com.ralnetro.RalneTro;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generates, Build dan Write all Voip Packets
 */
final public class PacketWriter extends Thread {

    private final OutputStream output;
    private static final int chunkSize = 1024 * 8;
    public boolean writeFailed = false;
    public volatile boolean stopped = false;
    public Buffer buffer;
    public volatile boolean draining;

    public PacketWriter(OutputStream theOutputTcp) {
        output = theOutputTcp;
    }

    private void writeChunks(byte[] data) {
        // Only whole chunks are sent; for example, 20000 bytes give 2 chunks and the last 3616
        // bytes are left out. Both callers in this file pass a multiple of chunkSize.
        final int numChunksToWrite = data.length / chunkSize;
        for (int i = 0; i < numChunksToWrite; i++) {
            try {
                // The header is rebuilt for every chunk from the current static values, so a
                // change shows up on the next chunk.
                byte[] txBuffer = concat(
                        asciiBytes("#O#" + RalneTro.senderTag + "#" + RalneTro.channelId + "#" + RalneTro.streamMessage + "#H#"),
                        concat(RalneTro.audioMarker, AudioEncoder.encode(copyChunk(data, i * chunkSize))));
                output.write(txBuffer, 0, txBuffer.length);
                writeFailed = false;
            } catch (IOException e) {
                writeFailed = true;
                // A failed write skips the remaining chunks of this call.
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
    }

    /**
     * Keeps only the low 8 bits of each char, so characters above 255 are truncated, not encoded.
     */
    private static byte[] asciiBytes(String theString) {
        byte[] asciiBytesString = new byte[theString.length()];
        for (int i = 0; i < asciiBytesString.length; i++) {
            asciiBytesString[i] = (byte) theString.charAt(i);
        }
        return asciiBytesString;
    }

    private static byte[] copyChunk(byte[] data, int theOffset) {
        byte[] output = new byte[chunkSize];
        // Throws if fewer than chunkSize bytes follow theOffset.
        System.arraycopy(data, theOffset, output, 0, chunkSize);
        return output;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            out[a.length + i] = b[i];
        }
        return out;
    }

    @Override
    final public void run() {
        // Created on this thread, so buffer is null until the thread has started.
        this.buffer = new Buffer();

        while (!stopped) {
            // Checks every 25 ms until a full chunk is queued, a drain is requested or the thread
            // is stopped.
            while (buffer.size < chunkSize && !draining && !stopped) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            // The normal path sends exactly one chunk per pass of the outer loop.
            if (!draining && buffer.size >= chunkSize) {
                byte[] data = this.buffer.copyFirst(chunkSize);
                buffer.discard(data.length);
                writeChunks(data);
            } else if (draining) {
                byte[] data = this.buffer.copyAll();
                buffer.discard(data.length);
                // Zero-pads to a multiple of chunkSize; for example, 10000 bytes get 6384 zeros,
                // making 16384 bytes and two chunks. An empty queue sends no chunks but still
                // sends the end marker.
                while (data.length % chunkSize > 0) {
                    byte[] pad = new byte[chunkSize - data.length % chunkSize];
                    data = concat(data, pad);
                }
                writeChunks(data);

                try {
                    byte[] txBuffer = RalneTro.endMarker;
                    output.write(txBuffer, 0, txBuffer.length);
                    writeFailed = false;
                } catch (IOException e) {
                    writeFailed = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Once this is cleared, the outer loop goes back to waiting for full chunks.
                draining = false;
            }
        }
    }
}
