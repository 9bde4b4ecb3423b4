/*
 * Encodes and decodes the field types the packet records are built from; every record's toBytes
 * and fromBytes go through these helpers. The read methods take a buffer and an offset but do not
 * report how far they read. Callers advance themselves: 4 for an int, the string length plus 1 for
 * a string, and the array length plus 4 for an array. encryptBody and decryptBody apply the same
 * RC4 keystream to a whole body.
 */
package app.packet;

/**
 * Little-endian ints and longs, strings ending in one 0 byte, byte arrays behind a 4-byte length,
 * and the RC4 body encryption shared by every request and reply.
 */
public class BinaryCodec {
    private static final byte[] bodyKey = "AcDream.packet.body.rc4".getBytes();

    public static byte[] intToBytes(int value) {
        // Writes the lowest byte first, so 0x01020304 gives {04, 03, 02, 01}. Each cast keeps only
        // the low 8 bits of its shift.
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int n = 0; n < 8; n++) {
            // Byte n holds bits 8n to 8n+7, the same little-endian order as intToBytes.
            bytes[n] = (byte) (value >> (8 * n));
        }
        return bytes;
    }

    // The string's bytes in the platform charset, then one 0 byte.
    public static byte[] stringToBytes(String text) {
        byte[] textBytes = text.getBytes();
        byte[] bytes = new byte[textBytes.length + 1];
        // The array is one byte longer than the text. That last byte stays 0 from allocation and
        // serves as the terminator.
        System.arraycopy(textBytes, 0, bytes, 0, textBytes.length);
        return bytes;
    }

    // A null array is written as a length of 0 and no bytes.
    public static byte[] lengthPrefixBytes(byte[] data) {
        int dataLen = data == null ? 0 : data.length;
        byte[] bytes = new byte[4 + dataLen];
        System.arraycopy(intToBytes(dataLen), 0, bytes, 0, 4);
        if (dataLen > 0) {
            System.arraycopy(data, 0, bytes, 4, dataLen);
        }
        return bytes;
    }

    public static int readInt(byte[] buffer, int offset) {
        // Each byte is masked with 0xff so a negative byte does not sign-extend over the higher
        // bits. {04, 03, 02, 01} reads back as 0x01020304.
        return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8
                | (buffer[offset + 2] & 0xff) << 16 | (buffer[offset + 3] & 0xff) << 24;
    }

    public static long readLong(byte[] buffer, int offset) {
        long value = 0;
        for (int n = 7; n >= 0; n--) {
            // Walks from the highest byte down, shifting left 8 bits each time, so byte 0 ends up
            // lowest.
            value = (value << 8) | (buffer[offset + n] & 0xff);
        }
        return value;
    }

    // Reads up to the 0 byte, which is not part of the string.
    public static String readString(byte[] buffer, int offset) {
        int end = offset;
        // Also stops at the end of the buffer, so a string with no 0 byte runs to the end of the
        // buffer.
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        // Decodes with the platform charset, the same one stringToBytes uses.
        return new String(buffer, offset, end - offset);
    }

    // A length of 0 gives null, as lengthPrefixBytes writes a null array.
    public static byte[] readBytes(byte[] buffer, int offset) {
        int dataLen = readInt(buffer, offset);
        if (dataLen == 0) {
            return null;
        }
        byte[] data = new byte[dataLen];
        System.arraycopy(buffer, offset + 4, data, 0, dataLen);
        return data;
    }

    // Each call starts a fresh keystream, so decryptBody(encryptBody(x)) gives x back.
    public static byte[] encryptBody(byte[] body) {
        return new Rc4Cipher(bodyKey).encrypt(body);
    }

    public static byte[] decryptBody(byte[] body) {
        // Calls the same encrypt as encryptBody, because RC4 XORs the data with the same keystream
        // in both directions.
        return new Rc4Cipher(bodyKey).encrypt(body);
    }
}
