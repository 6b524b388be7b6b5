/*
 * Stand-in for JavaCV 0.x (com.googlecode.javacv, not served by any registry): the recorder base
 * that MovieRecorder and App use, handed on to org.bytedeco's JavaCV.
 */
package com.googlecode.javacv;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.swresample;
import org.bytedeco.ffmpeg.global.swscale;
import org.bytedeco.javacpp.Loader;

public abstract class FrameRecorder {

    /**
     * Loads the FFmpeg libraries that recording uses (not avdevice, which needs the host's sound
     * server libraries).
     */
    public static void init() {
        Loader.load(avcodec.class);
        Loader.load(avformat.class);
        Loader.load(swscale.class);
        Loader.load(swresample.class);
    }

    public static class Exception extends java.lang.Exception {
        public Exception(Throwable cause) {
            super(cause);
        }
    }
}
