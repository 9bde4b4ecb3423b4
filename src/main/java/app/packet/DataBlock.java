/*
 * Serializes flags and an optional payload behind a total length, in the same shape as the other
 * records. toBytes sets length from the fields, and fromBytes returns how many bytes it consumed
 * from the offset.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then flags (int) and payload (length-prefixed bytes).
 */
public class DataBlock extends RecordBase {
    public int length = 0;
    public int flags = 0;
    public byte[] payload = null;

    @Override
    public byte[] toBytes() {
        byte[] flagsBytes = BinaryCodec.intToBytes(this.flags);
        byte[] payloadBytes = BinaryCodec.lengthPrefixBytes(this.payload);
        // The total counts its own 4-byte prefix.
        this.length = 4 + flagsBytes.length + payloadBytes.length;
        // A null or empty payload gives 12 bytes: length, flags and a zero payload length. A
        // 10-byte payload gives 22.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(flagsBytes);
            byteArrayOutputStream.write(payloadBytes);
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
        this.flags = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        // An empty payload reads back as null, because readBytes maps a length of 0 to null.
        this.payload = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.payload == null ? 0 : this.payload.length) + 4;
        // Returns 12 plus the payload length, which matches the length toBytes wrote.
        return i2;
    }
}
