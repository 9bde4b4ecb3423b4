/*
 * Recycles bitmaps by keeping released ones in a list and handing back the first one large enough.
 * A new bitmap is created when none fits.
 */
package pool;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import references.ResourceReleaser;

/**
 * Keeps released bitmaps and hands them out again by allocation size. A bitmap handed out has
 * at least the asked number of bytes but any shape and config; the caller reconfigures it.
 */
public class BitmapPool implements ResourceReleaser<Bitmap> {
    /**
     * Kept in release order. release does not check for duplicates, so a bitmap released twice is
     * stored twice.
     */
    private final List<Bitmap> free = new ArrayList<>();

    /**
     * A miss with sizeInBytes of zero or less makes createBitmap throw, since a bitmap's width
     * must be positive.
     */
    public Bitmap get(int sizeInBytes) {
        Iterator<Bitmap> iterator = this.free.iterator();
        // First fit, not best fit: a small request takes the largest free bitmap if that one was
        // released first.
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap.getAllocationByteCount() >= sizeInBytes) {
                iterator.remove();
                return bitmap;
            }
        }
        // One byte per pixel, so the new bitmap holds exactly sizeInBytes.
        return Bitmap.createBitmap(sizeInBytes, 1, Bitmap.Config.ALPHA_8);
    }

    @Override
    public void release(Bitmap bitmap) {
        this.free.add(bitmap);
    }
}
