package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: a 4-byte total length, then firstText (string), secondText (string), thirdText
 * (string), fourthText (string), counter (int), fifthText (string), sixthText (string), limit (int)
 * and payload (length-prefixed bytes).
 */
public class ServerConfig extends RecordBase {
    public int length = 0;
    public String firstText = "";
    public String secondText = "";
    public String thirdText = "";
    public String fourthText = "";
    public int counter = 0;
    public String fifthText = "";
    public String sixthText = "";
    public int limit = 0;
    public byte[] payload = null;

    @Override
    public byte[] toBytes() {
        byte[] firstTextBytes = BinaryCodec.stringToBytes(this.firstText);
        byte[] secondTextBytes = BinaryCodec.stringToBytes(this.secondText);
        byte[] thirdTextBytes = BinaryCodec.stringToBytes(this.thirdText);
        byte[] fourthTextBytes = BinaryCodec.stringToBytes(this.fourthText);
        byte[] counterBytes = BinaryCodec.intToBytes(this.counter);
        byte[] fifthTextBytes = BinaryCodec.stringToBytes(this.fifthText);
        byte[] sixthTextBytes = BinaryCodec.stringToBytes(this.sixthText);
        byte[] limitBytes = BinaryCodec.intToBytes(this.limit);
        byte[] payloadBytes = BinaryCodec.lengthPrefixBytes(this.payload);
        // The total counts its own 4-byte prefix.
        this.length = 4 + firstTextBytes.length + secondTextBytes.length + thirdTextBytes.length
                + fourthTextBytes.length + counterBytes.length + fifthTextBytes.length
                + sixthTextBytes.length + limitBytes.length + payloadBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(firstTextBytes);
            byteArrayOutputStream.write(secondTextBytes);
            byteArrayOutputStream.write(thirdTextBytes);
            byteArrayOutputStream.write(fourthTextBytes);
            byteArrayOutputStream.write(counterBytes);
            byteArrayOutputStream.write(fifthTextBytes);
            byteArrayOutputStream.write(sixthTextBytes);
            byteArrayOutputStream.write(limitBytes);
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
        this.firstText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.firstText.length() + 1;
        this.secondText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.secondText.length() + 1;
        this.thirdText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.thirdText.length() + 1;
        this.fourthText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.fourthText.length() + 1;
        this.counter = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.fifthText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.fifthText.length() + 1;
        this.sixthText = BinaryCodec.readString(bArr, i + i2);
        i2 += this.sixthText.length() + 1;
        this.limit = BinaryCodec.readInt(bArr, i + i2);
        i2 += 4;
        this.payload = BinaryCodec.readBytes(bArr, i + i2);
        // A null field still takes its 4-byte length prefix.
        i2 += (this.payload == null ? 0 : this.payload.length) + 4;
        return i2;
    }
}
