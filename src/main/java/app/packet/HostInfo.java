/*
 * Serializes five strings, an optional byte array and a version int behind a total length. The
 * strings are variable-length and 0-terminated, so fromBytes can find each field's start only by
 * walking the fields before it. Fields must therefore be read in exactly the order toBytes writes
 * them. fromBytes returns the number of bytes consumed from the offset.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then title (string), subtitle (string), address (string),
 * alias (string), label (string), extra (length-prefixed bytes) and version (int).
 */
public class HostInfo extends RecordBase {
    public int length = 0;
    public String title = "";
    public String subtitle = "";
    public String address = "";
    public String alias = "";
    public String label = "";
    public byte[] extra = null;
    public int version = 0;

    @Override
    public byte[] toBytes() {
        // Each string takes its byte length plus one terminator, so five empty strings take 5
        // bytes.
        byte[] titleBytes = BinaryCodec.stringToBytes(this.title);
        byte[] subtitleBytes = BinaryCodec.stringToBytes(this.subtitle);
        byte[] addressBytes = BinaryCodec.stringToBytes(this.address);
        byte[] aliasBytes = BinaryCodec.stringToBytes(this.alias);
        byte[] labelBytes = BinaryCodec.stringToBytes(this.label);
        byte[] extraBytes = BinaryCodec.lengthPrefixBytes(this.extra);
        byte[] versionBytes = BinaryCodec.intToBytes(this.version);
        // The total counts its own 4-byte prefix.
        this.length = 4 + titleBytes.length + subtitleBytes.length + addressBytes.length
                + aliasBytes.length + labelBytes.length + extraBytes.length + versionBytes.length;
        // With all strings empty and no extra, the record is 4+5+4+4 = 17 bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(titleBytes);
            byteArrayOutputStream.write(subtitleBytes);
            byteArrayOutputStream.write(addressBytes);
            byteArrayOutputStream.write(aliasBytes);
            byteArrayOutputStream.write(labelBytes);
            byteArrayOutputStream.write(extraBytes);
            byteArrayOutputStream.write(versionBytes);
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
        this.title = BinaryCodec.readString(bArr, i + i2);
        // The step is the string length plus the terminator, so "ab" advances 3 bytes.
        i2 += this.title.length() + 1;
        this.subtitle = BinaryCodec.readString(bArr, i + i2);
        i2 += this.subtitle.length() + 1;
        this.address = BinaryCodec.readString(bArr, i + i2);
        i2 += this.address.length() + 1;
        this.alias = BinaryCodec.readString(bArr, i + i2);
        i2 += this.alias.length() + 1;
        this.label = BinaryCodec.readString(bArr, i + i2);
        i2 += this.label.length() + 1;
        // extra follows the fifth terminator. A zero length reads back as null.
        this.extra = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.extra == null ? 0 : this.extra.length) + 4;
        // version comes last, after extra's prefix and data, so it can be found only once extra's
        // length is known.
        this.version = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        // For the empty record this returns 17, the length toBytes wrote.
        return i2;
    }
}
