/*
 * A fixed 65534-byte queue. append adds bytes at the end, the copy methods return a snapshot of
 * the front without removing it, and discard drops bytes from the front by shifting the rest down.
 * size is package-visible, so the reader and writer threads empty the queue by setting it to zero.
 */
package unnamed;

final public class Buffer {

    private byte[] bytes = new byte[65534];
    int size = 0;
    private boolean ready = false;

    final public boolean append(byte[] b, int bytesLength) {
        // If the bytes would go past capacity, nothing is added and false is returned. For
        // example, size 65000 plus 600 bytes is rejected whole.
        if (size + bytesLength <= bytes.length) {
            int source = 0;
            for (int i = size; i < size + bytesLength; i++) {
                this.bytes[i] = b[source];
                source++;
            }
            size += bytesLength;
            return true;
        } else return false;
    }

    final public byte[] copyAll() {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = this.bytes[i];
        }
        return out;
    }

    final public byte[] copyFirst(int copySize) {
        byte[] out = new byte[copySize];
        for (int i = 0; i < copySize; i++) {
            out[i] = this.bytes[i];
        }
        return out;
    }

    final public void discard(int numBytesToDiscard) {
        if (size > numBytesToDiscard) {
            for (int i = 0; i < size - numBytesToDiscard; i++) {
                this.bytes[i] = this.bytes[i + numBytesToDiscard];
            }
            size -= numBytesToDiscard;
            if (size < 0) {
                size = 0;
            }
        } else {
            size = 0;
        }
    }
}
