/*
 * Each animator fixes its start value and start time when created. Each getValue call blends
 * toward the end value given in that call, so the target may change while the animation runs.
 * After 50 ms the end value itself comes back.
 */
package com.fenrevo.wunderroom;

import jp.co.velvirix.util.Logger;

/**
 * Linearly interpolates from a start value to an end value over a short time.
 */
public class FloatAnimator {
    private static final long ANIMATION_TIME = 50;

    private float[] startValue;
    private long time;
    public FloatAnimator(float startValue) {
        this(new float[] {startValue});
    }

    public FloatAnimator(float[] startValue) {
        this.startValue = startValue;
        this.time = System.currentTimeMillis();
    }

    private float interpolate() {
        long timeDelta = System.currentTimeMillis() - time;
        // At 25 ms the weight is 25 / 50 = 0.5, halfway; at 50 ms or later it is 1.
        return ANIMATION_TIME <= timeDelta ? 1.0f : (float)timeDelta / ANIMATION_TIME;
    }
    public float[] getValue(float[] endValue) {
        float s = interpolate();
        if (1.0f <= s) {
            // Returns the caller's own array rather than a copy.
            return endValue;
        } else {
            float[] result = new float[startValue.length];
            // Only the first startValue.length entries are blended, so endValue must be at least
            // that long.
            for (int i = 0; i < startValue.length; i++) {
                result[i] = startValue[i] * (1.0f - s) + endValue[i] * s;
            }
            return result;
        }
    }
    public float getValue(float endValue) {
        float s = interpolate();
        Logger.d("XXX", "startValue = [%f], endValue = [%f], s = [%f]", startValue[0], endValue, s);
        if (1.0f <= s) {
            return endValue;
        } else {
            return startValue[0] * (1.0f - s) + endValue * s;
        }
    }
}
