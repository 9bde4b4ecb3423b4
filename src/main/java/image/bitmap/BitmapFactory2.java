package image.bitmap;

import android.graphics.Bitmap;

import references.CloseableReference;

/**
 * Subclasses supply createBitmap. The other entry points only fill in defaults and delegate to it.
 */
public abstract class BitmapFactory2 {
    public CloseableReference<Bitmap> createDefault(int i, int i2) {
        return createWithConfig(i, i2, Bitmap.Config.ARGB_8888);
    }

    public CloseableReference<Bitmap> createWithConfig(int i, int i2, Bitmap.Config config) {
        return createWithCaller(i, i2, config, null);
    }

    public CloseableReference<Bitmap> createWithCaller(int i, int i2, Bitmap.Config config, Object obj) {
        return createBitmap(i, i2, config);
    }

    /**
     * The caller owns the returned reference and must close it.
     */
    public abstract CloseableReference<Bitmap> createBitmap(int i, int i2, Bitmap.Config config);
}
