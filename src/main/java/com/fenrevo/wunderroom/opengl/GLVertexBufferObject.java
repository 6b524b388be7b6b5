/*
 * Vertex buffer object with three IntBuffer slots in GL_FIXED 16.16 format: positions with 3
 * components, texture coordinates with 2 and colours with 4. bind() lets the base class bind, then
 * points each attribute at its offset. Below ES_VERSION 2000 it does this through client-state
 * arrays, and otherwise through named shader attributes. unbind() switches them off in reverse
 * order before the base class unbinds. A slot with no buffer is disabled instead of bound.
 */
package com.fenrevo.wunderroom.opengl;

import android.opengl.GLES11;

import java.nio.IntBuffer;

public class GLVertexBufferObject extends GLBufferObject<IntBuffer> {

    private static final int VERTEX = 0;
    private static final int TEX = 1;
    private static final int COLOR = 2;

    public GLVertexBufferObject() {
        // Three slots, indexed by the constants above.
        super(new IntBuffer[3], 4);
    }

    public void setVertexBuffer(IntBuffer buf) {
        setBuffer(VERTEX, buf);
    }

    public void setTexCoordBuffer(IntBuffer buf) {
        setBuffer(TEX, buf);
    }

    public void setColorBuffer(IntBuffer buf) {
        setBuffer(COLOR, buf);
    }

    @Override
    public void bind(GLShader shader) throws GL.GLESException {
        // Attributes are set up only after the base class has bound; unbind reverses the same
        // order.
        super.bind(shader);
        bindTexCoord(shader);
        bindVertex(shader);
        bindColor(shader);
    }

    @Override
    public void unbind(GLShader shader) throws GL.GLESException {
        unbindColor(shader);
        unbindVertex(shader);
        unbindTexCoord(shader);

        super.unbind(shader);
    }



    /**
     * Picks the fixed-function client array or the shader attribute with the given name, depending
     * on ES_VERSION.
     */
    private void disable(GLShader shader, int arrayType, String name) {
        if (ES_VERSION < 2000) {
            GLES11.glDisableClientState(arrayType);
        } else {
            shader.disableAttribute(name);
        }
    }

    protected void bindVertex(GLShader shader) throws GL.GLESException {
        int offset = getBufferOffset(VERTEX);
        IntBuffer buf = getBuffer(VERTEX);

        // A missing buffer switches its array off, so a pointer enabled by an earlier bind is not
        // left active.
        if (buf == null) {
            unbindVertex(shader);
        } else if (ES_VERSION < 2000) {
            GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
            // Stride 0 means the three fixed-point coordinates of each vertex are tightly packed.
            GLES11.glVertexPointer(3, GL_FIXED, 0, offset);

        } else {
            shader.setAttributex(GLShader.ATTR_VERTEX_POINTER, 3, 0, offset);
        }
    }

    protected void unbindVertex(GLShader shader) {
        disable(shader, GLES11.GL_VERTEX_ARRAY, GLShader.ATTR_VERTEX_POINTER);
    }

    protected void bindTexCoord(GLShader shader) {
        int offset = getBufferOffset(TEX);
        IntBuffer buf = getBuffer(TEX);

        if (buf == null) {
            unbindTexCoord(shader);
        } else if (ES_VERSION < 2000) {
            GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
            GLES11.glTexCoordPointer(2, GL_FIXED, 0, offset);
        } else {
            shader.setAttributex(GLShader.ATTR_TEXCOORD_POINTER, 2, 0, offset);
        }

    }

    protected void unbindTexCoord(GLShader shader) {
        disable(shader, GLES11.GL_TEXTURE_COORD_ARRAY, GLShader.ATTR_TEXCOORD_POINTER);
    }

    protected void bindColor(GLShader shader) {
        int offset = getBufferOffset(COLOR);
        IntBuffer buf = getBuffer(COLOR);

        if (buf == null) {
            unbindColor(shader);
        } else if (ES_VERSION < 2000) {
            // Colour material lets the per-vertex colours drive the fixed-function material.
            GLES11.glEnable(GLES11.GL_COLOR_MATERIAL);
            GLES11.glEnableClientState(GLES11.GL_COLOR_ARRAY);
            GLES11.glColorPointer(4, GL_FIXED, 0, offset);
        } else {
            shader.setAttributex(GLShader.ATTR_COLOR_POINTER, 4, 0, offset);
        }
    }

    protected void unbindColor(GLShader shader) {
        // Colour material is fixed-function state, so only ES 1.x has it.
        if (ES_VERSION < 2000) {
            GLES11.glDisable(GLES11.GL_COLOR_MATERIAL);
        }
        disable(shader, GLES11.GL_COLOR_ARRAY, GLShader.ATTR_COLOR_POINTER);
    }
}
