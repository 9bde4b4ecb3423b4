package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then name (string), code (int), tag (string), path (string)
 * and host (string).
 */
public class NamedRecord extends RecordBase {
    public int length = 0;
    public String name = "";
    public int code = 0;
    public String tag = "";
    public String path = "";
    public String host = "";

    @Override
    public byte[] toBytes() {
        byte[] nameBytes = BinaryCodec.stringToBytes(this.name);
        byte[] codeBytes = BinaryCodec.intToBytes(this.code);
        byte[] tagBytes = BinaryCodec.stringToBytes(this.tag);
        byte[] pathBytes = BinaryCodec.stringToBytes(this.path);
        byte[] hostBytes = BinaryCodec.stringToBytes(this.host);
        // The total counts its own 4-byte prefix.
        this.length = 4 + nameBytes.length + codeBytes.length + tagBytes.length + pathBytes.length
                + hostBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(nameBytes);
            byteArrayOutputStream.write(codeBytes);
            byteArrayOutputStream.write(tagBytes);
            byteArrayOutputStream.write(pathBytes);
            byteArrayOutputStream.write(hostBytes);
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
        this.code = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.tag = BinaryCodec.readString(bArr, i + i2);
        i2 += this.tag.length() + 1;
        this.path = BinaryCodec.readString(bArr, i + i2);
        i2 += this.path.length() + 1;
        this.host = BinaryCodec.readString(bArr, i + i2);
        i2 += this.host.length() + 1;
        return i2;
    }
}
