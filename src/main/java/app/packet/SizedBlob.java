package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then data (length-prefixed bytes).
 */
public class SizedBlob extends RecordBase {
    public int length = 0;
    public byte[] data = null;

    @Override
    public byte[] toBytes() {
        byte[] dataBytes = BinaryCodec.lengthPrefixBytes(this.data);
        // The total counts its own 4-byte prefix.
        this.length = 4 + dataBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(dataBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.length = BinaryCodec.readInt(bArr, i);
        int i2 = 4;
        this.data = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.data == null ? 0 : this.data.length) + 4;
        return i2;
    }
}
