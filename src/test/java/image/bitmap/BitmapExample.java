/*
 * Asks the unpooled, pooled and decoding bitmap factories for one bitmap each, of the size and
 * config read from system properties, and prints each result through ask and describe. The
 * unpooled and decoding results are closed at once, to show whether closing recycled them. The
 * pooled factory is asked a second time after its first reference is closed, and the output tells
 * whether it returned the same Bitmap object.
 */
package image.bitmap;

import android.graphics.Bitmap;

import decoder.ImageDecoder;
import pool.BitmapPool;
import pool.PoolConfig;
import references.CloseableReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a caller of the bitmap factories: asks each for a bitmap of the size and config named by
 * -Dsize=WxH and -Dconfig (a Bitmap.Config name), prints what it got, closes the reference and
 * prints what became of the bitmap. Run: mvn -q test -Dtest=BitmapExample
 * -Dsurefire.failIfNoSpecifiedTests=false -Dsize=57x19 -Dconfig=RGB_565
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapExample {

    @Test
    public void run() {
        // A missing -Dsize makes getProperty return null, so split throws NullPointerException. A
        // value without an 'x' fails at size[1]. "57x19" gives width 57 and height 19.
        String[] size = System.getProperty("size").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        // valueOf needs the exact enum constant name, so "rgb_565" or an unknown name throws
        // IllegalArgumentException.
        Bitmap.Config config = Bitmap.Config.valueOf(System.getProperty("config"));

        closeAndShowRecycled(ask("UnpooledBitmapFactory", new UnpooledBitmapFactory(), width, height, config));

        PooledBitmapFactory pooled = new PooledBitmapFactory(new BitmapPool());
        CloseableReference<Bitmap> first = ask("PooledBitmapFactory", pooled, width, height, config);
        first.close();
        // Width and height are swapped, which keeps the pixel count: 57x19 and 19x57 are both 1083
        // pixels, so at the same config the request needs as many bytes as the bitmap closed just
        // before.
        CloseableReference<Bitmap> again = pooled.createWithConfig(height, width, config);
        // Compares object identity, so "handed out again" is printed only when the factory
        // returned the very Bitmap instance it gave out first.
        System.out.println("  closed: " + (again.get() == first.get() ? "back in the pool, handed out again as " : "not reused; a new ")
                + describe(again.get()));
        again.close();

        PoolConfig poolConfig = new PoolConfig();
        new DecoderRegistrar(poolConfig);
        DecodingBitmapFactory decoding = new DecodingBitmapFactory(new EncodedDecoder(poolConfig.getParams()), new ImageDecoder());
        closeAndShowRecycled(ask("DecodingBitmapFactory", decoding, width, height, config));
    }

    /**
     * Returns the reference still open, so the caller chooses whether to close it at once or to
     * ask the same factory again first.
     */
    private static CloseableReference<Bitmap> ask(String name, BitmapFactory2 factory, int width, int height, Bitmap.Config config) {
        CloseableReference<Bitmap> ref = factory.createWithConfig(width, height, config);
        System.out.println(name + ": " + describe(ref.get()));
        return ref;
    }

    private static void closeAndShowRecycled(CloseableReference<Bitmap> ref) {
        ref.close();
        System.out.println("  closed: " + (ref.get().isRecycled() ? "recycled" : "not recycled"));
    }

    /**
     * Gives, for example, "57x19 RGB_565 immutable".
     */
    private static String describe(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig() + (bitmap.isMutable() ? " mutable" : " immutable");
    }
}
