/*
 * GPUImage filter whose fragment shader mixes each pixel's RGB toward a fixed colour by that
 * colour's alpha, keeping the pixel's own alpha. Example: colour {1, 0, 0, 0.5} over a blue pixel
 * (0, 0, 1) gives (0.5, 0, 0.5).
 */
package com.fenrevo.wunderroom.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Blends an RGBA colour over the image; its alpha is the strength of the blend.
 */
public class GPUImageColorFilter extends GPUImageFilter {
    public static final String COLOR_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp vec4 filterColor;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, filterColor.rgb, filterColor.a), color.a);\n"
            + "}";

    private final float[] color;
    private int colorLocation;

    public GPUImageColorFilter(float[] color) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_FRAGMENT_SHADER);
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform location exists only once onInit has built the program; onInitialized then
        // uploads the colour array, which is kept by reference.
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec4(colorLocation, color);
    }
}
