package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then name (string), kind (int) and value (string).
 */
public class PairRecord extends RecordBase {
    public int length = 0;
    public String name = "";
    public int kind = 0;
    public String value = "";

    @Override
    public byte[] toBytes() {
        byte[] nameBytes = BinaryCodec.stringToBytes(this.name);
        byte[] kindBytes = BinaryCodec.intToBytes(this.kind);
        byte[] valueBytes = BinaryCodec.stringToBytes(this.value);
        // The total counts its own 4-byte prefix.
        this.length = 4 + nameBytes.length + kindBytes.length + valueBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(nameBytes);
            byteArrayOutputStream.write(kindBytes);
            byteArrayOutputStream.write(valueBytes);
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
        this.name = BinaryCodec.readString(bArr, i + i2);
        i2 += this.name.length() + 1;
        this.kind = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.value = BinaryCodec.readString(bArr, i + i2);
        i2 += this.value.length() + 1;
        return i2;
    }
}
