/*
 * Encodes three strings behind a 4-byte total, the same scheme as TextEntry without the trailing
 * ints. toBytes sets length to the full encoded size and writes it first. fromBytes reads the
 * strings back in order.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then firstText (string), secondText (string) and thirdText
 * (string).
 */
public class ThreeStringRecord extends RecordBase {
    /**
     * Holds the total written by toBytes, or the value read by fromBytes. The parse never checks
     * it against the bytes it consumes.
     */
    public int length = 0;
    public String firstText = "";
    public String secondText = "";
    public String thirdText = "";

    @Override
    public byte[] toBytes() {
        byte[] firstTextBytes = BinaryCodec.stringToBytes(this.firstText);
        byte[] secondTextBytes = BinaryCodec.stringToBytes(this.secondText);
        byte[] thirdTextBytes = BinaryCodec.stringToBytes(this.thirdText);
        // The total counts its own 4-byte prefix.
        this.length = 4 + firstTextBytes.length + secondTextBytes.length + thirdTextBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(firstTextBytes);
            byteArrayOutputStream.write(secondTextBytes);
            byteArrayOutputStream.write(thirdTextBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // Reached only if the stream threw, which an in-memory ByteArrayOutputStream does not
            // do; the catch satisfies the declared IOException.
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.length = BinaryCodec.readInt(bArr, i);
        // Offsets advance by each string's character count plus one. Example at i = 0 with
        // firstText "ab", secondText "" and thirdText "xyz": the strings are read at 4, 7 and 8,
        // and 12 is returned.
        int i2 = 4;
        this.firstText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.firstText.length() + 1;
        this.secondText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.secondText.length() + 1;
        this.thirdText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.thirdText.length() + 1;
        return i2;
    }
}
