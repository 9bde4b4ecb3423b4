package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then label (string), version (int) and description (string).
 */
public class StatsRecord extends RecordBase {
    public int length = 0;
    public String label = "";
    public int version = 0;
    public String description = "";

    @Override
    public byte[] toBytes() {
        byte[] labelBytes = BinaryCodec.stringToBytes(this.label);
        byte[] versionBytes = BinaryCodec.intToBytes(this.version);
        byte[] descriptionBytes = BinaryCodec.stringToBytes(this.description);
        // The total counts its own 4-byte prefix.
        this.length = 4 + labelBytes.length + versionBytes.length + descriptionBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(labelBytes);
            byteArrayOutputStream.write(versionBytes);
            byteArrayOutputStream.write(descriptionBytes);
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
        this.label = BinaryCodec.readString(bArr, i + i2);
        i2 += this.label.length() + 1;
        this.version = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.description = BinaryCodec.readString(bArr, i + i2);
        i2 += this.description.length() + 1;
        return i2;
    }
}
