/*
 * GL buffer object filled from an array of client buffers placed back to back. setBuffer swaps a
 * slot and marks the object dirty. update then creates the GL buffer on first use and uploads all
 * slots at once, and getBufferOffset gives each slot's starting byte for pointers into it. release
 * deletes the GL buffer and marks it dirty again, so the next update recreates it. Every slot is
 * measured with the same bytesPerElement.
 */
package com.fenrevo.wunderroom.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Several client buffers (slots) uploaded one after the other into one GL buffer object.
 */
public class GLBufferObject<T extends Buffer> extends GLObject {
    private final T[] slots;
    private final int bytesPerElement;
    /**
     * 0 means no GL buffer yet; glGenBuffers never hands out 0 as a name.
     */
    private int bufferId = 0;
    private boolean invalidated = true;

    public GLBufferObject(T[] slots, int bytesPerElement) {
        this.slots = slots;
        this.bytesPerElement = bytesPerElement;
    }

    protected int getTarget() {
        return GL_ARRAY_BUFFER;
    }

    public void setBuffer(int index, T buffer) {
        slots[index] = buffer;
        invalidated = true;
    }

    public T getBuffer(int index) {
        return slots[index];
    }

    /**
     * Byte offset of a slot inside the buffer object: the sizes of the slots before it.
     */
    public int getBufferOffset(int index) {
        // Example: with bytesPerElement 4 and slots of 8 and 4 elements, the offsets are 0 and 32,
        // and getBufferOffset(2) gives the total of 48. Null slots add nothing.
        int offset = 0;
        for (int i = 0; i < index; i++) {
            if (slots[i] != null) {
                offset += slots[i].limit() * bytesPerElement;
            }
        }
        return offset;
    }

    @Override
    public void update(long skipTime) throws GLESException {
        if (!invalidated) {
            return;
        }
        if (bufferId == 0) {
            int[] ids = new int[1];
            glGenBuffers(1, ids, 0);
            bufferId = ids[0];
        }
        // Passing slots.length sums every slot, which gives the byte size of the whole upload.
        final int size = getBufferOffset(slots.length);
        ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        for (T slot : slots) {
            if (slot instanceof IntBuffer) {
                // A duplicate is copied so the caller's buffer keeps its position; asIntBuffer
                // starts at data's current position, so each slot lands at its own offset.
                IntBuffer src = ((IntBuffer) slot).duplicate();
                src.rewind();
                data.asIntBuffer().put(src);
            } else if (slot instanceof ByteBuffer) {
                ByteBuffer src = ((ByteBuffer) slot).duplicate();
                src.rewind();
                data.duplicate().put(src);
            }
            if (slot != null) {
                // Advances past the slot just written, since the views written through above do
                // not move data's own position.
                data.position(data.position() + slot.limit() * bytesPerElement);
            }
        }
        data.rewind();
        glBindBuffer(getTarget(), bufferId);
        glBufferData(getTarget(), size, data, GL_STATIC_DRAW);
        // Leaves the target unbound after the upload, so bind must be called before drawing from
        // this buffer.
        glBindBuffer(getTarget(), 0);
        invalidated = false;
    }

    public void bind(GLShader shader) throws GLESException {
        glBindBuffer(getTarget(), bufferId);
    }

    public void unbind(GLShader shader) throws GLESException {
        glBindBuffer(getTarget(), 0);
    }

    @Override
    public void release() {
        if (bufferId != 0) {
            glDeleteBuffers(1, new int[]{bufferId}, 0);
            bufferId = 0;
        }
        invalidated = true;
    }
}
