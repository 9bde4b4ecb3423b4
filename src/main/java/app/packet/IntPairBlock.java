package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 8-byte frame head, with no length prefix of its own: firstValue (the frame length, head
 * included), then secondValue (the command code).
 */
public class IntPairBlock extends RecordBase {
    public int firstValue = 0;
    public int secondValue = 0;

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.firstValue));
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.secondValue));
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, always 8.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.firstValue = BinaryCodec.readInt(bArr, i);
        this.secondValue = BinaryCodec.readInt(bArr, i + 4);
        return 8;
    }
}
