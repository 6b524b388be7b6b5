/*
 * GPUImage filter that applies a levels curve in the fragment shader. Input values are stretched
 * from [min, max] to [0, 1] and clamped, raised to the power 1/mid, then mapped into the output
 * range, and alpha passes through unchanged. The five arrays hold the uniform values, and onInit
 * looks up their locations. updateUniforms pushes all five values after initialisation and again
 * whenever setMin changes the input levels.
 */
package com.fenrevo.wunderroom.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Levels per channel: input black point (min), gamma (mid) and white point (max), then the output
 * range.
 */
public class GPUImageLevelsFilter extends GPUImageFilter {
    /**
     * Example: min 0.2, max 0.8 and a value of 0.5 give (0.5 - 0.2) / 0.6 = 0.5; mid 1 keeps 0.5,
     * while mid 2 gives 0.5^0.5, about 0.71, so a mid above 1 brightens. A max equal to min, or a
     * mid of 0, leaves the division undefined.
     */
    public static final String LEVELS_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform mediump vec3 levelMinimum;\n"
            + "uniform mediump vec3 levelMiddle;\n"
            + "uniform mediump vec3 levelMaximum;\n"
            + "uniform mediump vec3 minOutput;\n"
            + "uniform mediump vec3 maxOutput;\n"
            + "void main() {\n"
            + "    mediump vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 level = clamp((color.rgb - levelMinimum) / (levelMaximum - levelMinimum), 0.0, 1.0);\n"
            + "    level = pow(level, 1.0 / levelMiddle);\n"
            + "    gl_FragColor = vec4(mix(minOutput, maxOutput, level), color.a);\n"
            + "}";

    /**
     * The defaults give an identity curve: full input range, gamma 1 and full output range.
     */
    private final float[] min = {0.0f, 0.0f, 0.0f};
    private final float[] mid = {1.0f, 1.0f, 1.0f};
    private final float[] max = {1.0f, 1.0f, 1.0f};
    /**
     * No method here changes the output range, so it stays at 0 to 1.
     */
    private final float[] minOutput = {0.0f, 0.0f, 0.0f};
    private final float[] maxOutput = {1.0f, 1.0f, 1.0f};

    private int minLocation;
    private int midLocation;
    private int maxLocation;
    private int minOutputLocation;
    private int maxOutputLocation;

    public GPUImageLevelsFilter() {
        super(NO_FILTER_VERTEX_SHADER, LEVELS_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        minLocation = GLES20.glGetUniformLocation(getProgram(), "levelMinimum");
        midLocation = GLES20.glGetUniformLocation(getProgram(), "levelMiddle");
        maxLocation = GLES20.glGetUniformLocation(getProgram(), "levelMaximum");
        minOutputLocation = GLES20.glGetUniformLocation(getProgram(), "minOutput");
        maxOutputLocation = GLES20.glGetUniformLocation(getProgram(), "maxOutput");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateUniforms();
    }

    /**
     * Sets the input levels of all three channels.
     */
    public void setMin(float min, float mid, float max) {
        // The same three values go to every channel, so this method cannot set different levels
        // per channel.
        for (int i = 0; i < 3; i++) {
            this.min[i] = min;
            this.mid[i] = mid;
            this.max[i] = max;
        }
        updateUniforms();
    }

    private void updateUniforms() {
        setFloatVec3(minLocation, min);
        setFloatVec3(midLocation, mid);
        setFloatVec3(maxLocation, max);
        setFloatVec3(minOutputLocation, minOutput);
        setFloatVec3(maxOutputLocation, maxOutput);
    }
}
