package app.packet;

import java.util.Arrays;

/**
 * A wire record: toBytes writes it, fromBytes reads it back and returns the bytes read. On the
 * network the body goes encrypted with BinaryCodec.encryptBody.
 */
public abstract class RecordBase {

    public abstract byte[] toBytes();

    public abstract int fromBytes(byte[] buffer_, int offset_);

    public byte[] toEncryptedBytes() {
        return BinaryCodec.encryptBody(toBytes());
    }

    // The encrypted body runs from the offset to the end of the buffer.
    public int parseEncrypted(byte[] buffer_, int offset_) {
        return fromBytes(BinaryCodec.decryptBody(Arrays.copyOfRange(buffer_, offset_, buffer_.length)), 0);
    }
}
