package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then first (string), second (string), third (string),
 * priority (int), width (int), alpha (string), gamma (string), delta (string) and primary
 * (length-prefixed bytes).
 */
public class MessageRecord extends RecordBase {
    public int length = 0;
    public String first = "";
    public String second = "";
    public String third = "";
    public int priority = 0;
    public int width = 0;
    public String alpha = "";
    public String gamma = "";
    public String delta = "";
    public byte[] primary = null;

    @Override
    public byte[] toBytes() {
        byte[] firstBytes = BinaryCodec.stringToBytes(this.first);
        byte[] secondBytes = BinaryCodec.stringToBytes(this.second);
        byte[] thirdBytes = BinaryCodec.stringToBytes(this.third);
        byte[] priorityBytes = BinaryCodec.intToBytes(this.priority);
        byte[] widthBytes = BinaryCodec.intToBytes(this.width);
        byte[] alphaBytes = BinaryCodec.stringToBytes(this.alpha);
        byte[] gammaBytes = BinaryCodec.stringToBytes(this.gamma);
        byte[] deltaBytes = BinaryCodec.stringToBytes(this.delta);
        byte[] primaryBytes = BinaryCodec.lengthPrefixBytes(this.primary);
        // The total counts its own 4-byte prefix.
        this.length = 4 + firstBytes.length + secondBytes.length + thirdBytes.length
                + priorityBytes.length + widthBytes.length + alphaBytes.length + gammaBytes.length
                + deltaBytes.length + primaryBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(firstBytes);
            byteArrayOutputStream.write(secondBytes);
            byteArrayOutputStream.write(thirdBytes);
            byteArrayOutputStream.write(priorityBytes);
            byteArrayOutputStream.write(widthBytes);
            byteArrayOutputStream.write(alphaBytes);
            byteArrayOutputStream.write(gammaBytes);
            byteArrayOutputStream.write(deltaBytes);
            byteArrayOutputStream.write(primaryBytes);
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
        this.first = BinaryCodec.readString(bArr, i + i2);
        i2 += this.first.length() + 1;
        this.second = BinaryCodec.readString(bArr, i + i2);
        i2 += this.second.length() + 1;
        this.third = BinaryCodec.readString(bArr, i + i2);
        i2 += this.third.length() + 1;
        this.priority = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.width = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.alpha = BinaryCodec.readString(bArr, i + i2);
        i2 += this.alpha.length() + 1;
        this.gamma = BinaryCodec.readString(bArr, i + i2);
        i2 += this.gamma.length() + 1;
        this.delta = BinaryCodec.readString(bArr, i + i2);
        i2 += this.delta.length() + 1;
        this.primary = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.primary == null ? 0 : this.primary.length) + 4;
        return i2;
    }
}
