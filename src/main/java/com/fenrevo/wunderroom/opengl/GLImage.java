package com.fenrevo.wunderroom.opengl;

import android.graphics.PixelFormat;
import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * Pixels for a texture: size, pixel data and the GL pixel format.
 */
public abstract class GLImage {
    public int width;
    public int height;
    public Buffer pixels;
    /**
     * RGBA unless setPixelFormat says otherwise.
     */
    public int pixelType = GLES20.GL_RGBA;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Takes an android.graphics.PixelFormat code and sets the matching GL format.
     */
    public void setPixelFormat(int pixelFormat) {
        switch (pixelFormat) {
            case PixelFormat.L_8:
                pixelType = GLES20.GL_LUMINANCE;
                break;
            case PixelFormat.LA_88:
                pixelType = GLES20.GL_LUMINANCE_ALPHA;
                break;
            case PixelFormat.RGB_888:
            // Only the GL format is chosen here. The 5-6-5 packing is not reflected.
            case PixelFormat.RGB_565:
                pixelType = GLES20.GL_RGB;
                break;
            // Every other code, including the RGBA ones, maps to GL_RGBA.
            default:
                pixelType = GLES20.GL_RGBA;
                break;
        }
    }

    public abstract void destroy();
}
