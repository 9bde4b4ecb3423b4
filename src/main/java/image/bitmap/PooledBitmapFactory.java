/*
 * Takes a bitmap from the pool sized for the requested dimensions and config, reshapes it in place
 * to those dimensions, and wraps it with the pool as its releaser.
 */
package image.bitmap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import references.CloseableReference;
import pool.BitmapPool;
import util.BitmapUtil;

@TargetApi(21)
public class PooledBitmapFactory extends BitmapFactory2 {
    private final BitmapPool pool;

    public PooledBitmapFactory(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = this.pool.get(BitmapUtil.getSize(width, height, config));
        Bitmaps.reconfigureBitmap(bitmap, width, height, config);
        return CloseableReference.of(bitmap, this.pool);
    }
}
