/*
 * Produces bitmaps by decoding a freshly allocated encoded buffer of the requested size, so the
 * decoder supplies the bitmap memory. A decoded bitmap is returned only if it is mutable, after
 * being made transparent with alpha enabled; otherwise the factory switches permanently to plain
 * Bitmap.createBitmap calls.
 */
package image.bitmap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;

import decode.DecodeOptions;
import logging.FLog;
import memory.PooledByteBuffer;
import references.CloseableReference;
import image.EncodedImageStream;
import decoder.ImageDecoder;

@TargetApi(11)
public class DecodingBitmapFactory extends BitmapFactory2 {
    private static final String TAG;
    private final ImageDecoder bitmapDecoder;
    private final EncodedDecoder encodedFactory;
    // Set once the decoder hands back an immutable bitmap; plain bitmaps are created from then on.
    private boolean useUnpooled;

    static {
        TAG = "e";
    }

    public DecodingBitmapFactory(EncodedDecoder encodedFactory, ImageDecoder bitmapDecoder) {
        this.encodedFactory = encodedFactory;
        this.bitmapDecoder = bitmapDecoder;
    }

    /**
     * Plain bitmap released through the shared recycler.
     */
    private static CloseableReference<Bitmap> createNewBitmap(int width, int height, Bitmap.Config config) {
        return CloseableReference.of(Bitmap.createBitmap(width, height, config), BitmapRecycler.getInstance());
    }

    @Override
    @TargetApi(12)
    public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        if (this.useUnpooled) {
            return createNewBitmap(width, height, config);
        }
        // The buffer is closed in the outer finally, after the stream, even if decoding throws.
        CloseableReference<PooledByteBuffer> encoded = this.encodedFactory.allocate((short) width, (short) height);
        try {
            EncodedImageStream encodedImageStream = new EncodedImageStream(encoded);
            encodedImageStream.setOptions(DecodeOptions.DEFAULTS);
            try {
                CloseableReference<Bitmap> decoded = this.bitmapDecoder.decode(encodedImageStream, config, null, encoded.get().size());
                // Only a mutable bitmap can be configured and erased; its contents are cleared to
                // fully transparent before it is handed out.
                if (decoded.get().isMutable()) {
                    decoded.get().setHasAlpha(true);
                    decoded.get().eraseColor(Color.TRANSPARENT);
                    return decoded;
                }
                // The immutable result is released before falling back, and the flag makes later
                // calls skip decoding.
                CloseableReference.closeSafely(decoded);
                this.useUnpooled = true;
                FLog.warn(TAG, "Immutable bitmap returned by decoder");
                return createNewBitmap(width, height, config);
            } finally {
                EncodedImageStream.closeQuietly(encodedImageStream);
            }
        } finally {
            encoded.close();
        }
    }
}
