/*
 * Computes the number of bytes a bitmap's pixels take, from its width, height and config.
 */
package util;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static int getSize(int width, int height, Bitmap.Config config) {
        // Example: 100 by 50 in ARGB_8888 gives 100 × 50 × 4 = 20000. The product uses int
        // arithmetic, so very large sizes wrap.
        return width * height * getPixelSize(config);
    }

    private static int getPixelSize(Bitmap.Config config) {
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case ARGB_8888:
            case RGBA_1010102:
                return 4;
            case RGBA_F16:
                return 8;
            default:
                // HARDWARE bitmaps keep no pixels in memory.
                throw new UnsupportedOperationException("No pixel size for " + config);
        }
    }
}
