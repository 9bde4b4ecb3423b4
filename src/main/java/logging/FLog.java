/*
 * Forwards warning messages to Android's Log.w under the given tag.
 */
package logging;

import android.util.Log;

public class FLog {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
