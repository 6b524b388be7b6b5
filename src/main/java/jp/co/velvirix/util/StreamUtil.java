/*
 * Stream helpers. close ignores null and logs close failures instead of throwing, and copy streams
 * one file into another in 8 KB chunks.
 */
package jp.co.velvirix.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    private static final String TAG = StreamUtil.class.getSimpleName();

    /**
     * Closes quietly: null is ignored and a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.e(TAG, e, "close error");
            }
        }
    }

    /**
     * Copies src to dst byte for byte, replacing dst.
     */
    public static void copy(File src, File dst) throws IOException {
        // Opened before the try, so if this throws there is nothing to close; if opening dst
        // throws, the finally block still closes in.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 only at end of file; a short read is written with its actual length.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            close(in);
            close(out);
        }
    }
}
