/*
 * Builds a minimal PNG in memory from its signature, an IHDR chunk, one IDAT chunk of deflated
 * zero rows and an IEND chunk. The result is wrapped in a PooledByteBuffer, whose reference
 * releases through the releaser given at construction. allocate is the entry point, blankPng
 * assembles the image, and writeChunk frames each chunk.
 */
package image.bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import memory.PooledByteBuffer;
import references.CloseableReference;
import references.ResourceReleaser;

/**
 * Makes blank encoded images: an 8-bit grayscale PNG, all black, of the asked size.
 */
public class EncodedDecoder {
    /**
     * The fixed eight bytes that every PNG file begins with.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private final ResourceReleaser<PooledByteBuffer> releaser;

    public EncodedDecoder(ResourceReleaser<PooledByteBuffer> releaser) {
        this.releaser = releaser;
    }

    /**
     * The caller owns the returned reference and must close it.
     */
    public CloseableReference<PooledByteBuffer> allocate(short s, short s2) {
        try {
            // The shorts widen to int for blankPng. An IOException can only come from the
            // in-memory streams and is rethrown unchecked.
            return CloseableReference.of(new PooledByteBuffer(blankPng(s, s2)), this.releaser);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] blankPng(int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        // Each row is a filter byte (0: none) and one zero sample per pixel.
        byte[] row = new byte[width + 1];
        // Example: width 3 and height 2 give two rows of 4 zero bytes, 8 bytes in all before
        // compression.
        for (int i = 0; i < height; i++) {
            deflater.write(row);
        }
        // close finishes the deflate stream. Reading pixels before this line would miss the final
        // compressed bytes.
        deflater.close();
        // Width, height, bit depth 8, color type 0 (grayscale), then default compression,
        // filter and no interlace.
        byte[] header = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).array();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(PNG_SIGNATURE);
        // Only 9 of the 13 header bytes were set. The remaining four stay zero, giving the color
        // type and the three method bytes.
        writeChunk(out, "IHDR", header);
        writeChunk(out, "IDAT", pixels.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    // A chunk is its data length, the 4-letter type, the data, and a CRC-32 of type and data.
    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        // writeBytes keeps the low byte of each char, which suits the ASCII chunk names.
        out.writeBytes(type);
        out.write(data);
        // getValue returns the CRC as a long. The int cast keeps its low 32 bits, which writeInt
        // stores big-endian as PNG requires.
        out.writeInt((int) crc.getValue());
    }
}
