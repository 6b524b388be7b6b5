/*
 * Stand-in for JavaCV 0.x (com.googlecode.javacv, not served by any registry): the members
 * MovieRecorder calls, handed on to org.bytedeco's FFmpegFrameRecorder. A 2-channel 8-bit
 * IplImage holds an NV21 frame, as JavaCV 0.x treated it.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.Buffer;

public class FFmpegFrameRecorder extends FrameRecorder {
    private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

    public FFmpegFrameRecorder(File file, int imageWidth, int imageHeight, int audioChannels) {
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(file, imageWidth, imageHeight, audioChannels);
    }

    public void setFormat(String format) {
        recorder.setFormat(format);
    }

    public void setFrameRate(double frameRate) {
        recorder.setFrameRate(frameRate);
    }

    public void setVideoBitrate(int videoBitrate) {
        recorder.setVideoBitrate(videoBitrate);
    }

    public void setAudioChannels(int audioChannels) {
        recorder.setAudioChannels(audioChannels);
    }

    public long getTimestamp() {
        return recorder.getTimestamp();
    }

    public void setTimestamp(long timestamp) {
        recorder.setTimestamp(timestamp);
    }

    public void start() throws Exception {
        try {
            recorder.start();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }

    public void stop() throws Exception {
        try {
            recorder.stop();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }

    public void release() throws Exception {
        try {
            recorder.release();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Records one NV21 frame.
     */
    public boolean record(opencv_core.IplImage image) throws Exception {
        // The pixel format is fixed to NV21 here, whatever the image's channel count, unlike
        // JavaCV 0.x, which picks the format from the channels, so an image of any other layout is
        // read as NV21 bytes.
        try {
            recorder.recordImage(image.width(), image.height(), Frame.DEPTH_UBYTE, image.nChannels(),
                    image.width(), avutil.AV_PIX_FMT_NV21, image.getByteBuffer());
            return true;
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Records audio samples.
     */
    public boolean record(Buffer... samples) throws Exception {
        try {
            return recorder.recordSamples(samples);
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }
}
