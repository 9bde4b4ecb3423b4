/*
 * Serializes a record as a length field, type, label, flags and a length-prefixed payload, and
 * parses the same layout back from a byte array at an offset. toBytes recomputes and stores length
 * before writing, so the field matches the current contents only after that call.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BinaryMessage extends RecordBase {
    public int length = 0;
    public int type = 0;
    public String label = "";
    public int flags = 0;
    public byte[] payload = null;

    @Override
    public byte[] toBytes() {
        byte[] intToBytes = BinaryCodec.intToBytes(this.type);
        byte[] stringToBytes = BinaryCodec.stringToBytes(this.label);
        byte[] intToBytes2 = BinaryCodec.intToBytes(this.flags);
        byte[] lengthPrefixBytes = BinaryCodec.lengthPrefixBytes(this.payload);
        // The added 4 covers the length field itself, which is written first; fromBytes likewise
        // steps over 4 bytes for it.
        byte[] intToBytes3 = BinaryCodec.intToBytes(this.length = ((((intToBytes.length + 4) + stringToBytes.length) + intToBytes2.length) + lengthPrefixBytes.length));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(intToBytes3);
            byteArrayOutputStream.write(intToBytes);
            byteArrayOutputStream.write(stringToBytes);
            byteArrayOutputStream.write(intToBytes2);
            byteArrayOutputStream.write(lengthPrefixBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        int i2 = i + 0;
        this.length = BinaryCodec.readInt(bArr, i2);
        i2 += 4;
        this.type = BinaryCodec.readInt(bArr, i2);
        int i3 = 8;
        this.label = BinaryCodec.readString(bArr, i + i3);
        // Each string is stepped over by its character count plus one; for label "ab" and a 3-byte
        // payload, flags sit at 11, the payload prefix at 15, and 22 is returned.
        i3 += this.label.length() + 1;
        this.flags = BinaryCodec.readInt(bArr, i + i3);
        this.payload = BinaryCodec.readBytes(bArr, (i3 += 4) + i);
        return i3 + 4 + (this.payload == null ? 0 : this.payload.length);
    }
}
