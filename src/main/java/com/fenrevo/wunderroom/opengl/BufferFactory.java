/*
 * Helpers that copy Java arrays into direct, native-byte-order buffers rewound to position 0, the
 * form that GL calls read from.
 */
package com.fenrevo.wunderroom.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Native-order buffers for GL.
 */
public class BufferFactory {

    public static IntBuffer createIntBuffer(int... values) {
        // 4 bytes per int; an empty argument list yields an empty buffer.
        IntBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        buffer.put(values).rewind();
        return buffer;
    }

    public static ByteBuffer createByteBuffer(byte... values) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(values.length).order(ByteOrder.nativeOrder());
        buffer.put(values).rewind();
        return buffer;
    }
}
