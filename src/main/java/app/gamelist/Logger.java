/*
 * Forwards to android.util.Log: logInfo writes at info level and logError at error level, each
 * with the given tag.
 */
package app.gamelist;

import android.util.Log;

/**
 * Writes tagged info and error lines to the Android log.
 */
public class Logger {

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
