package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then text (string) and data (length-prefixed bytes).
 */
public class KeyedBlob extends RecordBase {
    public int length = 0;
    public String text = "";
    public byte[] data = null;

    @Override
    public byte[] toBytes() {
        byte[] textBytes = BinaryCodec.stringToBytes(this.text);
        byte[] dataBytes = BinaryCodec.lengthPrefixBytes(this.data);
        // The total counts its own 4-byte prefix.
        this.length = 4 + textBytes.length + dataBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(textBytes);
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
        this.text = BinaryCodec.readString(bArr, i + i2);
        i2 += this.text.length() + 1;
        this.data = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.data == null ? 0 : this.data.length) + 4;
        return i2;
    }
}
