/*
 * Index buffer with a single slot of one-byte indices, bound to the element array target.
 */
package com.fenrevo.wunderroom.opengl;

import java.nio.ByteBuffer;

/**
 * Byte indices of a mesh, drawn as a triangle strip.
 */
public class GLIndexBufferObject extends GLBufferObject<ByteBuffer> {

    public GLIndexBufferObject() {
        super(new ByteBuffer[1], 1);
    }

    @Override
    protected int getTarget() {
        return GL_ELEMENT_ARRAY_BUFFER;
    }

    public void setIndexBuffer(ByteBuffer buffer) {
        setBuffer(0, buffer);
    }

    public void draw(GLShader shader) {
        // The index count is the buffer's limit, read from offset 0 of the bound element buffer,
        // so update and bind must come first; byte indices reach at most vertex 255.
        glDrawElements(GL_TRIANGLE_STRIP, getBuffer(0).limit(), GL_UNSIGNED_BYTE, 0);
    }
}
