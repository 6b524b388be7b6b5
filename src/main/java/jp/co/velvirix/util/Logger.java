/*
 * Thin wrappers over android.util.Log that build each message with String.format, so the format
 * needs a placeholder for each argument and a literal percent sign must be written as %%.
 */
package jp.co.velvirix.util;

import android.util.Log;

public class Logger {
    public static void d(String TAG, String format, Object... objects) {
        Log.d(TAG, String.format(format, objects));
    }
    public static void d(String TAG, Throwable th, String format, Object... objects) {
        Log.d(TAG, String.format(format, objects), th);
    }

    public static void w(String TAG, String format, Object... objects) {
        Log.w(TAG, String.format(format, objects));
    }

    public static void e(String TAG, Throwable th, String format, Object... objects) {
        Log.e(TAG, String.format(format, objects), th);
    }
}
