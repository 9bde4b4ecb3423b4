/*
 * Serializes a record of scalar settings, three strings and two optional byte blobs behind a
 * leading length field, and parses the same layout back from a byte array at an offset. The wire
 * order differs from the field declaration order: length, type, timestamp, flags, title, author,
 * source, priority, retries, timeout, limit, maxSize, headerBlob, bodyBlob. toBytes fixes length
 * from the encoded part sizes, while fromBytes stores it but derives every offset from the decoded
 * fields instead.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LargeMessage extends RecordBase {
    public byte[] bodyBlob = null;
    public String author = "";
    public byte[] headerBlob = null;
    public int length = 0;
    public int type = 0;
    public long timestamp = 0;
    public int flags = 0;
    public String title = "";
    public String source = "";
    public int priority = 0;
    public int retries = 0;
    public int timeout = 0;
    public int limit = 0;
    public int maxSize = 0;

    @Override
    public byte[] toBytes() {
        byte[] intToBytes = BinaryCodec.intToBytes(this.type);
        byte[] longToBytes = BinaryCodec.longToBytes(this.timestamp);
        byte[] intToBytes2 = BinaryCodec.intToBytes(this.flags);
        byte[] stringToBytes = BinaryCodec.stringToBytes(this.title);
        byte[] stringToBytes2 = BinaryCodec.stringToBytes(this.author);
        byte[] stringToBytes3 = BinaryCodec.stringToBytes(this.source);
        byte[] intToBytes3 = BinaryCodec.intToBytes(this.priority);
        byte[] intToBytes4 = BinaryCodec.intToBytes(this.retries);
        byte[] intToBytes5 = BinaryCodec.intToBytes(this.timeout);
        byte[] intToBytes6 = BinaryCodec.intToBytes(this.limit);
        byte[] intToBytes7 = BinaryCodec.intToBytes(this.maxSize);
        byte[] lengthPrefixBytes = BinaryCodec.lengthPrefixBytes(this.headerBlob);
        byte[] lengthPrefixBytes2 = BinaryCodec.lengthPrefixBytes(this.bodyBlob);
        // Length counts every encoded part plus 4 for the length field itself; adding or
        // reordering a field means updating this sum, the write order below and fromBytes
        // together.
        byte[] intToBytes8 = BinaryCodec.intToBytes(this.length = (((((((((((((intToBytes.length + 4) + longToBytes.length)
                + intToBytes2.length) + stringToBytes.length) + stringToBytes2.length) + stringToBytes3.length) + intToBytes3.length)
                + intToBytes4.length) + intToBytes5.length) + intToBytes6.length) + intToBytes7.length) + lengthPrefixBytes.length)
                + lengthPrefixBytes2.length));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(intToBytes8);
            byteArrayOutputStream.write(intToBytes);
            byteArrayOutputStream.write(longToBytes);
            byteArrayOutputStream.write(intToBytes2);
            byteArrayOutputStream.write(stringToBytes);
            byteArrayOutputStream.write(stringToBytes2);
            byteArrayOutputStream.write(stringToBytes3);
            byteArrayOutputStream.write(intToBytes3);
            byteArrayOutputStream.write(intToBytes4);
            byteArrayOutputStream.write(intToBytes5);
            byteArrayOutputStream.write(intToBytes6);
            byteArrayOutputStream.write(intToBytes7);
            byteArrayOutputStream.write(lengthPrefixBytes);
            byteArrayOutputStream.write(lengthPrefixBytes2);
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
        i2 += 4;
        this.timestamp = BinaryCodec.readLong(bArr, i2);
        // 16 is the offset after the length and type ints and the eight-byte timestamp; from here
        // offsets are tracked relative to i.
        int i3 = 16;
        this.flags = BinaryCodec.readInt(bArr, i + i3);
        i3 += 4;
        this.title = BinaryCodec.readString(bArr, i + i3);
        i3 += this.title.length() + 1;
        this.author = BinaryCodec.readString(bArr, i + i3);
        i3 += this.author.length() + 1;
        this.source = BinaryCodec.readString(bArr, i + i3);
        i3 += this.source.length() + 1;
        this.priority = BinaryCodec.readInt(bArr, i + i3);
        i3 += 4;
        this.retries = BinaryCodec.readInt(bArr, i + i3);
        i3 += 4;
        this.timeout = BinaryCodec.readInt(bArr, i + i3);
        i3 += 4;
        this.limit = BinaryCodec.readInt(bArr, i + i3);
        i3 += 4;
        this.maxSize = BinaryCodec.readInt(bArr, i + i3);
        this.headerBlob = BinaryCodec.readBytes(bArr, (i3 += 4) + i);
        // The offset moves 4 bytes for the size prefix plus the blob's length, or plus 0 when
        // readBytes returns null.
        i3 += (this.headerBlob == null ? 0 : this.headerBlob.length) + 4;
        this.bodyBlob = BinaryCodec.readBytes(bArr, i + i3);
        // Example: title "x", empty author and source, a null headerBlob and a 2-byte bodyBlob put
        // priority at 24, maxSize at 40, headerBlob at 44, bodyBlob at 48, and 54 is returned.
        return i3 + 4 + (this.bodyBlob == null ? 0 : this.bodyBlob.length);
    }
}
