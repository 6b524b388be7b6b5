package com.fenrevo.wunderroom.opengl;

import android.opengl.GLES20;

/**
 * Base of the GL objects: inherits the GLES20 calls and constants, and fixes the ES version the
 * objects are written for.
 */
public class GL extends GLES20 {
    /** OpenGL ES version times 1000; 2000 selects the shader paths. */
    public static final int ES_VERSION = 2000;

    /** 1.0 in 16.16 fixed point (GL_FIXED). */
    public static final int FIXED_1 = 1 << 16;

    /**
     * Checked exception declared by the update, bind and draw methods of the GL objects.
     */
    public static class GLESException extends Exception {
        public GLESException(String message) {
            super(message);
        }
    }
}
