/*
 * Serializes three ints and an optional byte array behind a total length prefix, in the layout the
 * other records share. toBytes recomputes length from the fields on each call. fromBytes reads the
 * fields back in the same order and returns how far it read, so several records can be read one
 * after another.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then type (int), index (int), count (int) and data
 * (length-prefixed bytes).
 */
public class IndexedBlock extends RecordBase {
    public int length = 0;
    public int type = 0;
    public int index = 0;
    public int count = 0;
    public byte[] data = null;

    @Override
    public byte[] toBytes() {
        byte[] typeBytes = BinaryCodec.intToBytes(this.type);
        byte[] indexBytes = BinaryCodec.intToBytes(this.index);
        byte[] countBytes = BinaryCodec.intToBytes(this.count);
        byte[] dataBytes = BinaryCodec.lengthPrefixBytes(this.data);
        // The total counts its own 4-byte prefix.
        this.length = 4 + typeBytes.length + indexBytes.length + countBytes.length
                + dataBytes.length;
        // Without data the record is 20 bytes: length, type, index, count and a zero data length.
        // Eight data bytes make it 28.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(typeBytes);
            byteArrayOutputStream.write(indexBytes);
            byteArrayOutputStream.write(countBytes);
            byteArrayOutputStream.write(dataBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        // The stored length is read but not used to find the end; the fields are walked instead.
        this.length = BinaryCodec.readInt(bArr, i);
        int i2 = 4;
        this.type = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.index = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.count = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        // data begins 16 bytes in. A zero length reads back as null.
        this.data = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.data == null ? 0 : this.data.length) + 4;
        // Returns 20 plus the data length, so 8 data bytes give 28.
        return i2;
    }
}
