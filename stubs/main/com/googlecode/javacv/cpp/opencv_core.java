/*
 * Stand-in for JavaCV 0.x's opencv_core (com.googlecode.javacv, not served by any registry): the
 * image MovieRecorder fills with NV21 frames.
 */
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {
    public static final int IPL_DEPTH_8U = 8;

    public static class IplImage {
        private final int width;
        private final int height;
        private final int channels;
        private final ByteBuffer buffer;

        private IplImage(int width, int height, int depth, int channels) {
            this.width = width;
            this.height = height;
            this.channels = channels;
            // Rows are packed with no padding, unlike OpenCV, which aligns each row to 4 bytes.
            this.buffer = ByteBuffer.allocateDirect(width * height * channels * depth / 8);
        }

        public static IplImage create(int width, int height, int depth, int channels) {
            return new IplImage(width, height, depth, channels);
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public int nChannels() {
            return channels;
        }

        /**
         * A view of the pixels from the start; writes go to the image.
         */
        public ByteBuffer getByteBuffer() {
            return buffer.duplicate();
        }

        /**
         * The pixels live in a Java buffer, which the garbage collector frees.
         */
        public void release() {
        }
    }
}
