package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then body (length-prefixed bytes).
 */
public class SizedBlob2 extends RecordBase {
    public int length = 0;
    public byte[] body = null;

    @Override
    public byte[] toBytes() {
        byte[] bodyBytes = BinaryCodec.lengthPrefixBytes(this.body);
        // The total counts its own 4-byte prefix.
        this.length = 4 + bodyBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(bodyBytes);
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
        this.body = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.body == null ? 0 : this.body.length) + 4;
        return i2;
    }
}
