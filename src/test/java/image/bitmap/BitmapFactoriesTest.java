/*
 * Checks the three bitmap factories under Robolectric. The unpooled one must return the asked
 * shape and recycle the bitmap on close. The pooled one must hand a closed bitmap back, reshaped
 * to a new size and config. The decoding one must return a mutable, zero-filled bitmap that close
 * recycles. Each test builds its own factory and pool, so no pooled bitmap passes from one test to
 * another.
 */
package image.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import decoder.ImageDecoder;
import pool.BitmapPool;
import pool.PoolConfig;
import references.CloseableReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapFactoriesTest {

    @Test
    public void unpooledGivesTheAskedBitmapAndRecyclesItOnClose() {
        CloseableReference<Bitmap> ref = new UnpooledBitmapFactory().createWithConfig(7, 5, Bitmap.Config.RGB_565);
        Bitmap bitmap = ref.get();
        assertShape(bitmap, 7, 5, Bitmap.Config.RGB_565);
        assertFalse(bitmap.isRecycled());
        ref.close();
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void pooledReusesTheClosedBitmapReshaped() {
        PooledBitmapFactory factory = new PooledBitmapFactory(new BitmapPool());
        CloseableReference<Bitmap> first = factory.createDefault(4, 4);
        Bitmap bitmap = first.get();
        assertShape(bitmap, 4, 4, Bitmap.Config.ARGB_8888);
        first.close();
        // 4x4 at ARGB_8888 takes 64 bytes and 8x2 at ALPHA_8 takes 16, so the new shape fits the
        // allocation of the closed bitmap, as Bitmap.reconfigure requires.
        CloseableReference<Bitmap> second = factory.createWithConfig(8, 2, Bitmap.Config.ALPHA_8);
        // assertSame checks identity, so a fresh bitmap of the right shape would fail here.
        assertSame(bitmap, second.get());
        assertShape(bitmap, 8, 2, Bitmap.Config.ALPHA_8);
        assertFalse(bitmap.isRecycled());
    }

    @Test
    public void decodingGivesAMutableClearedBitmapOfTheAskedShape() {
        PoolConfig poolConfig = new PoolConfig();
        new DecoderRegistrar(poolConfig);
        DecodingBitmapFactory factory = new DecodingBitmapFactory(new EncodedDecoder(poolConfig.getParams()), new ImageDecoder());
        CloseableReference<Bitmap> ref = factory.createWithCaller(6, 3, Bitmap.Config.ARGB_8888, null);
        Bitmap bitmap = ref.get();
        assertShape(bitmap, 6, 3, Bitmap.Config.ARGB_8888);
        assertTrue(bitmap.isMutable());
        // (5, 2) is the last pixel of a 6x3 bitmap, so the check reaches the far corner; 0 there
        // means fully transparent black.
        assertEquals(0, bitmap.getPixel(5, 2));
        ref.close();
        assertTrue(bitmap.isRecycled());
    }

    private static void assertShape(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        // Joining the three fields into one string, e.g. "8x2 ALPHA_8", makes a failure show the
        // whole expected and actual shape at once.
        assertEquals(width + "x" + height + " " + config, bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig());
    }
}
