/*
 * Writes and reads the fixed 8-byte frame head as two little-endian ints. Unlike the other records
 * it has no length prefix of its own, so its size is known before reading.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 8-byte frame head, with no length prefix of its own: frameLength (head included), then
 * the command code.
 */
public class IntPairBlock extends RecordBase {
    public int frameLength = 0;
    public int command = 0;

    @Override
    public byte[] toBytes() {
        // Sized for exactly two ints. frameLength must already include these 8 bytes, because this
        // method does not compute it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.frameLength));
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.command));
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, always 8.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.frameLength = BinaryCodec.readInt(bArr, i);
        // command sits right after frameLength, at offset + 4.
        this.command = BinaryCodec.readInt(bArr, i + 4);
        return 8;
    }
}
