/*
 * Serializes two ints and two optional byte arrays behind a total length prefix. toBytes computes
 * the length from the current fields, so the length field is only an output. fromBytes reads the
 * fields in the same order and returns the byte count, so the caller can move on to whatever
 * follows.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then kind (int), fourth (int), blobOne (length-prefixed
 * bytes) and blobTwo (length-prefixed bytes).
 */
public class HeaderRecord extends RecordBase {
    public int length = 0;
    public int kind = 0;
    public int fourth = 0;
    public byte[] blobOne = null;
    public byte[] blobTwo = null;

    @Override
    public byte[] toBytes() {
        byte[] kindBytes = BinaryCodec.intToBytes(this.kind);
        byte[] fourthBytes = BinaryCodec.intToBytes(this.fourth);
        byte[] blobOneBytes = BinaryCodec.lengthPrefixBytes(this.blobOne);
        byte[] blobTwoBytes = BinaryCodec.lengthPrefixBytes(this.blobTwo);
        // The total counts its own 4-byte prefix.
        this.length = 4 + kindBytes.length + fourthBytes.length + blobOneBytes.length
                + blobTwoBytes.length;
        // Two null blobs give 20 bytes: length, kind, fourth and two zero lengths. Blobs of 2 and
        // 5 bytes give 27.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(kindBytes);
            byteArrayOutputStream.write(fourthBytes);
            byteArrayOutputStream.write(blobOneBytes);
            byteArrayOutputStream.write(blobTwoBytes);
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
        this.kind = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.fourth = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        // A zero-length blob reads back as null, not as an empty array.
        this.blobOne = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.blobOne == null ? 0 : this.blobOne.length) + 4;
        // blobTwo starts right after blobOne's prefix and data, so its offset depends on the
        // blobOne length read just above.
        this.blobTwo = BinaryCodec.readBytes(bArr, i + i2);
        i2 += (this.blobTwo == null ? 0 : this.blobTwo.length) + 4;
        // With blobs of 2 and 5 bytes this is 4+4+4+(2+4)+(5+4) = 27, equal to the written length.
        return i2;
    }
}
