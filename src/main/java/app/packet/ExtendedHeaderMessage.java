/*
 * Serializes a record of five strings and two version ints behind a leading length field, and
 * parses it back from a byte array at a given offset. toBytes sums the encoded parts to set
 * length, then writes them in the same order fromBytes reads them: category, label, detail, note,
 * extra, versionMajor, versionMinor. The category defaults to GameClient.appName rather than an
 * empty string.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExtendedHeaderMessage extends RecordBase {
    public String category = GameClient.appName;
    public String detail = "";
    public String extra = "";
    public String label = "";
    public int length = 0;
    public String note = "";
    public int versionMajor = 0;
    public int versionMinor = 0;

    @Override
    public byte[] toBytes() {
        byte[] stringToBytes = BinaryCodec.stringToBytes(this.category);
        byte[] stringToBytes2 = BinaryCodec.stringToBytes(this.label);
        byte[] stringToBytes3 = BinaryCodec.stringToBytes(this.detail);
        byte[] stringToBytes4 = BinaryCodec.stringToBytes(this.note);
        byte[] stringToBytes5 = BinaryCodec.stringToBytes(this.extra);
        byte[] intToBytes = BinaryCodec.intToBytes(this.versionMajor);
        byte[] intToBytes2 = BinaryCodec.intToBytes(this.versionMinor);
        // The extra 4 counts the length field, which comes first in the output.
        byte[] intToBytes3 = BinaryCodec.intToBytes(this.length = (((((((stringToBytes.length + 4) + stringToBytes2.length) + stringToBytes3.length) + stringToBytes4.length) + stringToBytes5.length) + intToBytes.length) + intToBytes2.length));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(intToBytes3);
            byteArrayOutputStream.write(stringToBytes);
            byteArrayOutputStream.write(stringToBytes2);
            byteArrayOutputStream.write(stringToBytes3);
            byteArrayOutputStream.write(stringToBytes4);
            byteArrayOutputStream.write(stringToBytes5);
            byteArrayOutputStream.write(intToBytes);
            byteArrayOutputStream.write(intToBytes2);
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
        int i3 = 4;
        this.category = BinaryCodec.readString(bArr, i + i3);
        // Offsets advance by each string's character count plus one; with category "a" and the
        // other four strings empty, versionMajor is read at 10, versionMinor at 14, and 18 is
        // returned.
        i3 += this.category.length() + 1;
        this.label = BinaryCodec.readString(bArr, i + i3);
        i3 += this.label.length() + 1;
        this.detail = BinaryCodec.readString(bArr, i + i3);
        i3 += this.detail.length() + 1;
        this.note = BinaryCodec.readString(bArr, i + i3);
        i3 += this.note.length() + 1;
        this.extra = BinaryCodec.readString(bArr, i + i3);
        i3 += this.extra.length() + 1;
        this.versionMajor = BinaryCodec.readInt(bArr, i + i3);
        i3 += 4;
        this.versionMinor = BinaryCodec.readInt(bArr, i + i3);
        return i3 + 4;
    }
}
