/*
 * Wraps a byte array for indexed reads. The array itself is kept, not copied, and read throws for
 * offsets outside 0 to size minus one.
 */
package memory;

public class PooledByteBuffer {
    private final byte[] bytes;

    public PooledByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return this.bytes.length;
    }

    public byte read(int offset) {
        return this.bytes[offset];
    }
}
