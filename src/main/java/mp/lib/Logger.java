/*
 * Writes messages to the Android log under the tag "mp". Debug messages go through the shared
 * Debug instance, as in Logger.debug.log(...).
 */
package mp.lib;

import android.util.Log;

public final class Logger {
    private static final String TAG = "mp";

    public static final Debug debug = new Debug();

    public static final class Debug {
        public void log(String message) {
            Log.d(TAG, message);
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
