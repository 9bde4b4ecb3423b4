/*
 * Turns an encoded image stream into a bitmap held by a CloseableReference. It decodes either the
 * full image with BitmapFactory or one rectangle with BitmapRegionDecoder, both using the same
 * options.
 */
package decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.UncheckedIOException;

import image.EncodedImageStream;
import image.bitmap.BitmapRecycler;
import references.CloseableReference;

public class ImageDecoder {
    /**
     * Decodes the whole image, or only region when it is not null, as a mutable bitmap in config.
     * length is the encoded size; the stream ends there, so it is read to its end. Closing the
     * returned reference recycles the bitmap.
     */
    public CloseableReference<Bitmap> decode(EncodedImageStream stream, Bitmap.Config config, Rect region, int length) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // A mutable result lets the caller draw on the bitmap or reuse it.
        options.inMutable = true;
        Bitmap bitmap;
        if (region == null) {
            // BitmapFactory returns null when the bytes cannot be decoded, and that value is
            // wrapped as it is.
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } else {
            try {
                bitmap = BitmapRegionDecoder.newInstance(stream).decodeRegion(region, options);
            } catch (IOException e) {
                // Rethrown unchecked so decode needs no throws clause. Only the region path can
                // raise it.
                throw new UncheckedIOException(e);
            }
        }
        return CloseableReference.of(bitmap, BitmapRecycler.getInstance());
    }
}
