/*
 * Image whose pixels come from a caller-supplied byte array or ByteBuffer; ByteBuffer.wrap shares
 * the array rather than copying it.
 */
package com.fenrevo.wunderroom.opengl;

import java.nio.ByteBuffer;

public class GLRawImage extends GLImage {

    public GLRawImage() {
    }

    public GLRawImage(byte[] data) {
        setBuffer(ByteBuffer.wrap(data));
    }

    public GLRawImage(byte[] data, int offset, int length) {
        // The wrapped buffer starts at offset and has its limit at offset + length, so get()
        // exposes only that slice of the array.
        setBuffer(ByteBuffer.wrap(data, offset, length));
    }

    public void setBuffer(ByteBuffer buffer) {
        this.pixels = buffer;
    }

    public ByteBuffer get() {
        return (ByteBuffer) this.pixels;
    }

    @Override
    public void destroy() {
        // Drops the pixel reference, after which get() returns null.
        this.pixels = null;
    }
}
