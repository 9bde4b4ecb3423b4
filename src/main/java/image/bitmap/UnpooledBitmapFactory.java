/*
 * Allocates a new bitmap on every call and pairs it with the shared recycler as its releaser.
 */
package image.bitmap;

import android.graphics.Bitmap;

import references.CloseableReference;

public class UnpooledBitmapFactory extends BitmapFactory2 {
    @Override
    public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        return CloseableReference.of(Bitmap.createBitmap(width, height, config), BitmapRecycler.getInstance());
    }
}
