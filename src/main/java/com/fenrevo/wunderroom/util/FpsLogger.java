/*
 * Counts calls to check and, once at least a second has passed since the first counted call, logs
 * the rate in frames per second and starts a new window.
 */
package com.fenrevo.wunderroom.util;

import jp.co.velvirix.util.Logger;

public class FpsLogger {
    private final String TAG;

    private long start;
    private long count;

    public FpsLogger(final String tag) {
        TAG = tag;
    }

    public void reset() {
        start = 0;
        count = 0;
    }

    public void check() {
        final long now = System.currentTimeMillis();
        if (start == 0) {
            start = now;
        }
        count++;
        if (now - start >= 1000) {
            // This is calls per millisecond, which is scaled by 1000 when logged; 60 calls over
            // 1000 ms logs 60.
            final float fps = (float) count / (now - start);
            Logger.d(TAG, "fps = [%s]", 1000.0f * fps);
            start = now;
            count = 0;
        }
    }
}
