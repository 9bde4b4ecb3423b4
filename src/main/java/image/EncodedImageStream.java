/*
 * Presents a PooledByteBuffer held by a CloseableReference as an InputStream, read one byte at a
 * time through a private cursor.
 */
package image;

import java.io.IOException;
import java.io.InputStream;

import decode.DecodeOptions;
import memory.PooledByteBuffer;
import references.CloseableReference;

/**
 * Reads the bytes of an encoded image buffer. The stream does not own the reference: closing the
 * stream leaves the buffer open.
 */
public class EncodedImageStream extends InputStream {
    private final CloseableReference<PooledByteBuffer> ref;
    /**
     * The next index to read. It grows by one per read and is never reset, so the stream can be
     * read through only once.
     */
    private int offset;
    private DecodeOptions options;

    public EncodedImageStream(CloseableReference<PooledByteBuffer> ref) {
        this.ref = ref;
    }

    public void setOptions(DecodeOptions options) {
        this.options = options;
    }

    @Override
    public int read() {
        if (this.offset >= this.ref.get().size()) {
            return -1;
        }
        // The mask yields 0 to 255, so a stored 0xff byte reads as 255 and is not mistaken for the
        // -1 end marker.
        return this.ref.get().read(this.offset++) & 0xff;
    }

    public static void closeQuietly(EncodedImageStream stream) {
        try {
            // InputStream.close does nothing and is not overridden here, so the catch only
            // satisfies the declared exception.
            stream.close();
        } catch (IOException e) {
        }
    }
}
