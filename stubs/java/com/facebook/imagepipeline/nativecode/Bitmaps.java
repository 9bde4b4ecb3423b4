// Stands in for Fresco's Bitmaps: the served Fresco build has no reconfigureBitmap and loads Android-only native code.
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

public class Bitmaps {
    /**
     * Reshapes a mutable bitmap in place; its allocation must hold the new size and config.
     */
    public static void reconfigureBitmap(Bitmap bitmap, int i, int i2, Bitmap.Config config) {
        bitmap.reconfigure(i, i2, config);
    }
}
