package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then flags (int), source (string), tag (string) and payload
 * (length-prefixed bytes).
 */
public class TaggedBlob2 extends RecordBase {
    public int length = 0;
    public int flags = 0;
    public String source = "";
    public String tag = "";
    public byte[] payload = null;

    @Override
    public byte[] toBytes() {
        byte[] flagsBytes = BinaryCodec.intToBytes(this.flags);
        byte[] sourceBytes = BinaryCodec.stringToBytes(this.source);
        byte[] tagBytes = BinaryCodec.stringToBytes(this.tag);
        byte[] payloadBytes = BinaryCodec.lengthPrefixBytes(this.payload);
        // The total counts its own 4-byte prefix.
        this.length = 4 + flagsBytes.length + sourceBytes.length + tagBytes.length
                + payloadBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(flagsBytes);
            byteArrayOutputStream.write(sourceBytes);
            byteArrayOutputStream.write(tagBytes);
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
        this.source = BinaryCodec.readString(bArr, i + i2);
        i2 += this.source.length() + 1;
        this.tag = BinaryCodec.readString(bArr, i + i2);
        i2 += this.tag.length() + 1;
        this.payload = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.payload == null ? 0 : this.payload.length) + 4;
        return i2;
    }
}
