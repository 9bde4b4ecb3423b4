/*
 * Declares decoding a Bitmap from a file descriptor with BitmapFactory options, and adding or
 * removing listeners that declare no methods.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileDescriptor;

public interface BitmapDecoder {

    interface Listener {
    }

    Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts);

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
