package image.bitmap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import decode.DecodeOptions;
import logging.FLog;
import memory.PooledByteBuffer;
import references.CloseableReference;
import image.EncodedImageStream;
import decoder.ImageDecoder;

/**
 * Decodes a generated encoded image of the requested size to get a bitmap. Once the decoder
 * returns an immutable bitmap, all later calls use plain allocation.
 */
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

    private static CloseableReference<Bitmap> createNewBitmap(int i, int i2, Bitmap.Config config) {
        return CloseableReference.of(Bitmap.createBitmap(i, i2, config), BitmapRecycler.getInstance());
    }

    @Override
    @TargetApi(12)
    public CloseableReference<Bitmap> createBitmap(int i, int i2, Bitmap.Config config) {
        if (this.useUnpooled) {
            return createNewBitmap(i, i2, config);
        }
        // Width and height are narrowed to short, so only values up to 32767 pass through
        // unchanged.
        CloseableReference<PooledByteBuffer> allocate = this.encodedFactory.allocate((short) i, (short) i2);
        try {
            EncodedImageStream encodedImageStream = new EncodedImageStream(allocate);
            encodedImageStream.setOptions(DecodeOptions.DEFAULTS);
            // The stream is closed before the buffer it wraps, on every path including a throwing
            // decode.
            try {
                CloseableReference<Bitmap> decode = this.bitmapDecoder.decode(encodedImageStream, config, null, allocate.get().size());
                // Only a mutable bitmap can be handed out. It is cleared to transparent so no
                // decoded pixels reach the caller.
                if (decode.get().isMutable()) {
                    decode.get().setHasAlpha(true);
                    decode.get().eraseColor(0);
                    return decode;
                }
                // The immutable result is released and the switch is made before falling back.
                CloseableReference.closeSafely(decode);
                this.useUnpooled = true;
                FLog.warn(TAG, "Immutable bitmap returned by decoder");
                return createNewBitmap(i, i2, config);
            } finally {
                EncodedImageStream.closeQuietly(encodedImageStream);
            }
        } finally {
            allocate.close();
        }
    }
}
