package image.bitmap;

import android.graphics.Bitmap;

import references.CloseableReference;

/**
 * Bitmap creation entry point whose convenience overloads fill in ARGB_8888 and a null caller
 * context, then all funnel into the subclass's createBitmap.
 */
public abstract class BitmapFactory2 {
    public CloseableReference<Bitmap> createDefault(int width, int height) {
        return createWithConfig(width, height, Bitmap.Config.ARGB_8888);
    }

    public CloseableReference<Bitmap> createWithConfig(int width, int height, Bitmap.Config config) {
        return createWithCaller(width, height, config, null);
    }

    /**
     * callerContext is ignored here; only size and config reach createBitmap.
     */
    public CloseableReference<Bitmap> createWithCaller(int width, int height, Bitmap.Config config, Object callerContext) {
        return createBitmap(width, height, config);
    }

    public abstract CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config);
}
