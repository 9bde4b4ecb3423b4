/*
 * Serializes a code int followed by a text string, with no length field, and reads the same pair
 * back from an offset.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NamedMessage extends RecordBase {
    public int code = 0;
    public String text = "";

    @Override
    public byte[] toBytes() {
        byte[] intToBytes = BinaryCodec.intToBytes(this.code);
        byte[] stringToBytes = BinaryCodec.stringToBytes(this.text);
        // Capacity is just the two parts, since this layout has no leading length.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(intToBytes.length + stringToBytes.length);
        try {
            byteArrayOutputStream.write(intToBytes);
            byteArrayOutputStream.write(stringToBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.code = BinaryCodec.readInt(bArr, i + 0);
        this.text = BinaryCodec.readString(bArr, i + 4);
        // Four bytes for the code plus the text's character count and one; text "hi" gives 7.
        return 4 + (this.text.length() + 1);
    }
}
