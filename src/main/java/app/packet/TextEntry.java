/*
 * Encodes a record of two strings and two ints behind a 4-byte total, and parses it back. toBytes
 * recomputes the total from the encoded parts before writing it first. fromBytes reads the fields
 * back in the same order. BinaryCodec does all string and int encoding.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then key (string), value (string), offset (int) and length
 * (int).
 */
public class TextEntry extends RecordBase {
    /**
     * Recomputed by every toBytes. fromBytes stores whatever the wire holds but never uses it to
     * move through the bytes.
     */
    public int totalLength = 0;
    public String key = "";
    public String value = "";
    public int offset = 0;
    public int length = 0;

    @Override
    public byte[] toBytes() {
        byte[] keyBytes = BinaryCodec.stringToBytes(this.key);
        byte[] valueBytes = BinaryCodec.stringToBytes(this.value);
        byte[] offsetBytes = BinaryCodec.intToBytes(this.offset);
        byte[] lengthBytes = BinaryCodec.intToBytes(this.length);
        // The total counts its own 4-byte prefix.
        this.totalLength = 4 + keyBytes.length + valueBytes.length + offsetBytes.length
                + lengthBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.totalLength);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.totalLength));
            byteArrayOutputStream.write(keyBytes);
            byteArrayOutputStream.write(valueBytes);
            byteArrayOutputStream.write(offsetBytes);
            byteArrayOutputStream.write(lengthBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // The catch exists because OutputStream.write(byte[]) declares IOException. A
            // ByteArrayOutputStream does not throw it, so this null is not reached in practice.
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.totalLength = BinaryCodec.readInt(bArr, i);
        // Each string is skipped by its character count plus one, and each int by 4. Example at i
        // = 10 with key "ab" and value "c": key at 14, value at 17, offset at 19, length at 23,
        // and 17 is returned.
        int i2 = 4;
        this.key = BinaryCodec.readString(bArr, i + i2);
        i2 += this.key.length() + 1;
        this.value = BinaryCodec.readString(bArr, i + i2);
        i2 += this.value.length() + 1;
        this.offset = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.length = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        return i2;
    }
}
