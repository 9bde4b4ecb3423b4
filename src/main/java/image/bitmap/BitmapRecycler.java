/*
 * Shared releaser that frees a bitmap's pixel memory by recycling it, created lazily on the first
 * getInstance call.
 */
package image.bitmap;

import android.graphics.Bitmap;

import references.ResourceReleaser;

public class BitmapRecycler implements ResourceReleaser<Bitmap> {
    private static BitmapRecycler instance;

    private BitmapRecycler() {
    }

    public static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }
        return instance;
    }

    @Override
    public void release(Bitmap bitmap) {
        bitmap.recycle();
    }
}
