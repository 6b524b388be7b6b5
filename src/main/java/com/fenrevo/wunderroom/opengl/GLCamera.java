/*
 * Holds a 4x4 projection matrix that stays identity until ortho overwrites it, and hands it to a
 * shader's projection matrix parameter in bind.
 */
package com.fenrevo.wunderroom.opengl;

import android.opengl.Matrix;

/**
 * Projection of a mesh; starts as identity.
 */
public class GLCamera {
    private final float[] projection = new float[16];

    public GLCamera() {
        Matrix.setIdentityM(projection, 0);
    }

    /**
     * Sets an orthographic projection.
     */
    public void ortho(float left, float right, float bottom, float top, float near, float far) {
        // Replaces the matrix rather than multiplying into it.
        Matrix.orthoM(projection, 0, left, right, bottom, top, near, far);
    }

    public void bind(GLShader shader) {
        shader.getParamMatrix(GLShader.ATTR_PROJECTION_MATRIX).setValue(projection);
    }
}
