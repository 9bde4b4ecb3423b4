package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then label (string), text (string), note (string), extra
 * (string) and rank (int).
 */
public class LabeledText extends RecordBase {
    public int length = 0;
    public String label = "";
    public String text = "";
    public String note = "";
    public String extra = "";
    public int rank = 0;

    @Override
    public byte[] toBytes() {
        byte[] labelBytes = BinaryCodec.stringToBytes(this.label);
        byte[] textBytes = BinaryCodec.stringToBytes(this.text);
        byte[] noteBytes = BinaryCodec.stringToBytes(this.note);
        byte[] extraBytes = BinaryCodec.stringToBytes(this.extra);
        byte[] rankBytes = BinaryCodec.intToBytes(this.rank);
        // The total counts its own 4-byte prefix.
        this.length = 4 + labelBytes.length + textBytes.length + noteBytes.length
                + extraBytes.length + rankBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(labelBytes);
            byteArrayOutputStream.write(textBytes);
            byteArrayOutputStream.write(noteBytes);
            byteArrayOutputStream.write(extraBytes);
            byteArrayOutputStream.write(rankBytes);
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
        this.label = BinaryCodec.readString(bArr, i + i2);
        i2 += this.label.length() + 1;
        this.text = BinaryCodec.readString(bArr, i + i2);
        i2 += this.text.length() + 1;
        this.note = BinaryCodec.readString(bArr, i + i2);
        i2 += this.note.length() + 1;
        this.extra = BinaryCodec.readString(bArr, i + i2);
        i2 += this.extra.length() + 1;
        this.rank = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        return i2;
    }
}
