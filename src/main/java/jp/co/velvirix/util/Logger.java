package jp.co.velvirix.util;

import android.util.Log;

public class Logger {
    /**
     * The message is formatted before the log call, so the cost is paid even when debug logging is
     * filtered out.
     */
    public static void d(String TAG, String format, Object... objects) {
        String t = String.format(format, objects);
        Log.d(TAG, t);
    }
    public static void d(String TAG, Throwable th, String format, Object... objects) {
        String t = String.format(format, objects);
        Log.d(TAG, t, th);
    }

    public static void w(String TAG, String format, Object... objects) {
        String t = String.format(format, objects);
        Log.w(TAG, t);
    }

    public static void e(String TAG, Throwable th, String format, Object... objects) {
        String t = String.format(format, objects);
        Log.e(TAG, t, th);
    }
}
