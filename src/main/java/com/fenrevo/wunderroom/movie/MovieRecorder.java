/*
 * Records a movie file by drawing camera preview frames over a background image and encoding them,
 * with microphone audio, through an FFmpegFrameRecorder. initialize() opens the recorder.
 * startRecording() then starts a video thread and an audio thread. onPreviewFrame() passes frames
 * to VideoRecordRunnable.put(), which copies each into a pooled NV21 buffer and queues it, and the
 * video thread polls that queue and writes each frame with a timestamp taken from the preview
 * clock. pauseRecording() stops both threads and adds the segment's length to recordTimestamp, so
 * a later startRecording() continues the timeline. The movie ends through stopRecording(), or by
 * itself once the recorder's timestamp reaches maxDuration, in which case the listener is
 * notified.
 */
package com.fenrevo.wunderroom.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.fenrevo.wunderroom.camera.CameraManager;
import com.fenrevo.wunderroom.util.FpsLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velvirix.util.BitmapUtil;
import jp.co.velvirix.util.Logger;

public class MovieRecorder implements CameraManager.OnPreviewFrameListener {
    private static final String TAG = MovieRecorder.class.getSimpleName();

    /**
     * In milliseconds: poll() drops queued frames at least this old, and the audio loop sleeps
     * this long between reads while not recording.
     */
    private final static int FRAME_DROP_SPAN = 60;
    private volatile FFmpegFrameRecorder recorder;
    /**
     * Preview timestamp in ms of the first frame the video thread handled in the current segment;
     * 0 means none yet, and run() sets it lazily.
     */
    private long startTime;

    private volatile boolean runAudioThread = true;

    private VideoRecordRunnable videoRecordRunnable;
    private Thread videoThread;
    private volatile boolean runVideoThread = true;

    /**
     * Handshake flags: each worker thread sets its flag true once running and false just before
     * exiting, and waitAudio()/waitVideo() poll them.
     */
    private volatile boolean isAudioReady = false;
    private volatile boolean isVideoReady = false;

    private Context context;
    /**
     * Milliseconds of video from earlier segments, added into every frame's timestamp so that
     * resumed segments follow on.
     */
    private long recordTimestamp;
    private volatile boolean isRecording = false;

    private OnRecordFinishListener onRecordFinishListener;
    /**
     * Held in microseconds after initialize(), the unit of recorder.getTimestamp().
     */
    private long maxDuration;
    /**
     * Native staging image: each frame is copied into it before encoding, so only one thread may
     * record video at a time.
     */
    private opencv_core.IplImage yuvImage;
    private File movieFile;
    private String backgroundImagePath;
    /**
     * Preview timestamp of the last frame the video thread handled in this segment; while it is 0
     * the audio thread writes no samples.
     */
    private long lastVideoTimestamp = 0;

    public MovieRecorder(Context context, File movieFile) {
        this.context = context;
        this.movieFile = movieFile;
    }

    public void initialize(OnRecordFinishListener onRecordFinishListener, String format, int width, int height, int frameRate, long maxDuration) {
        this.onRecordFinishListener = onRecordFinishListener;

        recorder = new FFmpegFrameRecorder(movieFile, width, height, 1);
        recorder.setFormat(format);
        recorder.setFrameRate(frameRate);

        // Bitrate scales with pixel count: for 640x480, 307200 * 10 * 3 / 2 = 4,608,000 bits per
        // second.
        recorder.setVideoBitrate(width * height * 10 * 3 / 2);

        recorder.setAudioChannels(1);

        // Two 8-bit channels give width*height*2 bytes, room for the width*height*3/2 bytes of an
        // NV21 frame.
        yuvImage = opencv_core.IplImage.create(width, height, opencv_core.IPL_DEPTH_8U, 2);

        // Converts the caller's milliseconds to the recorder's microseconds, e.g. 15000 becomes
        // 15,000,000.
        this.maxDuration = maxDuration * 1000;

        startTime = 0;

        try {
            recorder.start();
        } catch (FrameRecorder.Exception e) {
            throw new RuntimeException(e);
        }
        isRecording = false;
        recordTimestamp = 0;
    }

    /**
     * Waits until isAudioReady equals waitStatus, checking every 100 ms and giving up silently
     * after 100 tries, about 10 seconds; an interrupt is only logged and counts as one try.
     */
    private void waitAudio(boolean waitStatus) {
        int cnt = 0;

        while (isAudioReady != waitStatus) {
            if (cnt >= 100)
                break;

            synchronized (this) {
                try {
                    this.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cnt++;
        }
    }


    /**
     * Same polling wait as waitAudio(), on isVideoReady, with the same limit of about 10 seconds.
     */
    private void waitVideo(boolean waitStatus) {
        int cnt = 0;
        while (isVideoReady != waitStatus) {
            if (cnt >= 100)
                break;
            synchronized (this) {
                try {
                    this.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cnt++;
        }
    }

    /**
     * lastVideoTimestamp is cleared before the thread starts so that audio is held back until the
     * new segment's first frame.
     */
    private void startVideoRecording() {
        lastVideoTimestamp = 0;
        runVideoThread = true;
        videoRecordRunnable = new VideoRecordRunnable();
        videoThread = new Thread(videoRecordRunnable);
        videoThread.start();
        waitVideo(true);
    }

    private AudioRecord audioRecord;

    private AudioRecordRunnable audioRecordRunnable;

    private Thread audioThread;

    private static final int BUFFER_NUM = 6;
    private static final int SAMPLE_AUDIORATE_HZ = 44100;

    /**
     * Captures 16-bit mono PCM at 44.1 kHz and feeds it to the shared recorder until
     * runAudioThread is cleared, then releases the AudioRecord.
     */
    class AudioRecordRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_AUDIORATE_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, SAMPLE_AUDIORATE_HZ,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            short[] smallBuffer = new short[bufferSize];

            Log.d(TAG, "audioRecord.startRecording()");
            audioRecord.startRecording();

            isAudioReady = true;

            while (runAudioThread) {
                int readResult = audioRecord.read(smallBuffer, 0, smallBuffer.length);
                // Samples read while paused, or before the video thread has handled its first
                // frame of the segment, are discarded.
                if (readResult > 0 && isRecording) {
                    if (lastVideoTimestamp != 0) {
                        try {
                            recorder.record(ShortBuffer.wrap(smallBuffer, 0, readResult));
                        } catch (FrameRecorder.Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Waits on this runnable as a pause between reads: 10 ms while recording,
                // FRAME_DROP_SPAN while not.
                synchronized (this) {
                    try {
                        if (isRecording) {
                            this.wait(10);
                        } else {
                            this.wait(FRAME_DROP_SPAN);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.v(TAG, "AudioThread Finished, release audioRecord");

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.v(TAG, "audioRecord released");
            }
            // Cleared only after the AudioRecord is released, so stopAudioRecording() returns once
            // the microphone is freed.
            isAudioReady = false;
        }
    }

    public boolean isReady() {
        return isAudioReady;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Thread-safe FIFO of reusable buffers; pop() gives null when none is free, and the caller
     * then drops the frame.
     */
    static class BufferPool<T extends Buffer> {
        final LinkedList<T> frames = new LinkedList<T>();

        synchronized T pop() {
            return frames.isEmpty() ? null : frames.pollFirst();
        }

        synchronized void add(T buffer) {
            frames.add(buffer);
        }
    }

    /**
     * Links the camera callback to the video thread: put() fills pooled buffers and queues them,
     * run() polls and encodes them, and onRelease() returns each buffer to the pool.
     */
    class VideoRecordRunnable implements Runnable, FrameInfo.ReleaseListener {
        private volatile LinkedList<FrameInfo> previewFrameQueue = new LinkedList<FrameInfo>();

        private volatile ReentrantLock locker = new ReentrantLock();
        private volatile Object oSync = new Object();
        private FpsLogger logger = new FpsLogger("Video");

        public VideoRecordRunnable() {
        }

        public void put(CameraManager.PreviewFrame previewFrame) {
            try {
                // Waits at most 50 ms for the lock; on timeout or interrupt the preview frame is
                // released and dropped.
                if (!locker.tryLock(50, TimeUnit.MILLISECONDS)) {
                    previewFrame.release();
                    return;
                }
            } catch (InterruptedException e) {
                previewFrame.release();
                return;
            }

            try {
                // The pool is built on the first frame passed in, recording or not, so
                // backgroundImagePath must already be set; all BUFFER_NUM buffers start as NV21
                // copies of the background, which the preview is then drawn over.
                if (videoBufferPool == null) {
                    videoBufferPool = new BufferPool<ByteBuffer>();

                    Bitmap load;
                    try {
                        load = BitmapUtil.loadContent(context, Uri.parse("file://" + backgroundImagePath), yuvImage.width(), yuvImage.height());
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }

                    // The converted pixels must match the output size exactly to fill
                    // width*height*3/2 bytes.
                    if (load.getWidth() != yuvImage.width() || load.getHeight() != yuvImage.height()) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(load, yuvImage.width(), yuvImage.height(), false);
                        load.recycle();
                        load = scaledBitmap;
                    }

                    // For an ARGB_8888 bitmap getRowBytes() is width*4, so this holds one int per
                    // pixel.
                    int[] pix = new int[load.getRowBytes() * load.getHeight() / 4];
                    load.getPixels(pix, 0, load.getWidth(), 0, 0, load.getWidth(), load.getHeight());

                    ByteBuffer first = ByteBuffer.allocate(yuvImage.width() * yuvImage.height() * 3 / 2);
                    encodeYUV420SP(first.array(), pix, load.getWidth(), load.getHeight());
                    load.recycle();

                    videoBufferPool.add(first);
                    for (int i = 1; i < BUFFER_NUM; i++) {
                        ByteBuffer clone = ByteBuffer.allocate(yuvImage.width() * yuvImage.height() * 3 / 2);
                        clone.put(first.array());
                        videoBufferPool.add(clone);
                    }
                }

                // This return and the ones below still run the finally block, which releases the
                // preview frame and the lock.
                if (!isRecording) {
                    return;
                }

                // When all six buffers are queued or being encoded, the frame is dropped.
                ByteBuffer buffer = videoBufferPool.pop();
                if (buffer == null) {
                    return;
                }

                buffer.position(0);

                int destW = yuvImage.width();
                int destH = yuvImage.height();

                // The preview must be no larger than the output, or the offsets go negative and
                // arraycopy throws. Example: 640x480 output and 320x240 preview give offsetX 160
                // and offsetY 120.
                int offsetX = (destW - previewFrame.width) / 2;
                int offsetY = (destH - previewFrame.height) / 2;

                int uvOffsetSrc = previewFrame.width * previewFrame.height;
                int uvOffsetDest = destW * destH;

                byte[] destData = buffer.array();

                // Center the preview's Y plane and interleaved chroma plane over the background image
                for (int i = 0; i < previewFrame.height; i++) {

                    System.arraycopy(previewFrame.data, previewFrame.width * i,
                            destData, destW * (i + offsetY) + offsetX,
                            previewFrame.width);

                    // The chroma plane has half as many rows, each width bytes of interleaved V
                    // and U, so only the first half of the rows copy chroma, shifted down by
                    // offsetY/2 but across by the full offsetX.
                    if (i < (previewFrame.height / 2)) {
                        System.arraycopy(previewFrame.data, previewFrame.width * i + uvOffsetSrc,
                                destData, destW * (i + offsetY / 2) + offsetX + uvOffsetDest,
                                previewFrame.width);
                    }
                }

                // poll() compares this camera timestamp with System.currentTimeMillis(), so both
                // must use the same millisecond clock.
                FrameInfo frameInfo = new VideoFrameInfo(this, previewFrame.getTimestamp(), buffer);
                previewFrameQueue.add(frameInfo);

                synchronized (oSync) {
                    oSync.notify();
                }
            } finally {
                previewFrame.release();
                locker.unlock();
            }

        }

        /**
         * Returns the oldest queued frame younger than FRAME_DROP_SPAN and releases every older
         * frame to the pool, or releases all frames when not recording. Example: at currentTime
         * 1000 a frame stamped 930 is 70 ms old and dropped; one stamped 950 is returned.
         */
        public FrameInfo poll(long currentTime) {
            try {
                locker.lock();

                while (!previewFrameQueue.isEmpty()) {
                    FrameInfo queuedFrameInfo = previewFrameQueue.pollFirst();
                    if (isRecording && (currentTime - queuedFrameInfo.timestamp) < FRAME_DROP_SPAN) {
                        return queuedFrameInfo;
                    } else {
                        queuedFrameInfo.release();
                    }
                }

                return null;

            } finally {
                locker.unlock();
            }
        }

        @Override
        public void run() {
            // Priority -18 is one step less favourable than THREAD_PRIORITY_URGENT_AUDIO (-19),
            // which the audio thread uses.
            android.os.Process.setThreadPriority(-18);

            isVideoReady = true;
            logger.reset();

            while (runVideoThread) {
                logger.check();

                FrameInfo currentFrame = poll(System.currentTimeMillis());

                if (isRecording && currentFrame != null) {

                    if (startTime == 0) {
                        startTime = currentFrame.timestamp;
                    }

                    try {
                        // Microseconds: earlier segments plus this frame's offset into the current
                        // one. Example: recordTimestamp 5000, startTime 20000 and frame 20040 give
                        // 1000 * (5000 + 40) = 5,040,000.
                        long videoTimestamp = 1000 * (recordTimestamp + (currentFrame.timestamp - startTime));

                        Logger.d("Video", "writeVideo:[%d]", currentFrame.timestamp);

                        // A frame is written only if it moves the recorder's time forward; a
                        // skipped frame still sets lastVideoTimestamp below.
                        if (recorder.getTimestamp() < videoTimestamp) {
                            Logger.d("Video", "videoTimestamp = [%d]", videoTimestamp);
                            recorder.setTimestamp(videoTimestamp);
                            currentFrame.record(recorder);
                        }

                        lastVideoTimestamp = currentFrame.timestamp;

                        // Breaking here lets the code after the loop see the limit reached and
                        // finish the recording.
                        if (recorder.getTimestamp() >= maxDuration)
                            break;

                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }
                }

                if (currentFrame != null) {
                    currentFrame.release();
                } else {
                    synchronized (oSync) {
                        try {
                            oSync.wait(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            locker.lock();
            try {
                for (FrameInfo frameInfo : previewFrameQueue) {
                    frameInfo.release();
                }
                previewFrameQueue.clear();
            } finally {
                locker.unlock();
            }

            boolean isFinished = recorder.getTimestamp() >= maxDuration;
            // Cleared before finishRecording(), which runs on this same thread and reaches
            // waitVideo(false); that wait then returns at once instead of polling for about 10
            // seconds.
            isVideoReady = false;

            if (isFinished) {
                finishRecording(true);
            }
        }

        /**
         * Reached through FrameInfo.release(); hands the buffer back for reuse by put().
         */
        @Override
        public void onRelease(FrameInfo sender) {
            videoBufferPool.add((ByteBuffer) sender.buffer);
        }
    }

    /**
     * Recorder time in milliseconds, or 0 once the recorder has been released.
     */
    public long getTimestamp() {
        return recorder == null ? 0 : recorder.getTimestamp() / 1000;
    }

    public void startRecording() {
        startTime = 0;

        isRecording = true;
        startVideoRecording();
        startAudioRecording();
    }

    /**
     * isRecording is cleared first so put() and poll() stop producing and both threads stop
     * writing before the stop waits.
     */
    public void pauseRecording() {
        isRecording = false;
        stopAudioRecording();
        stopVideoRecording();

        // Adds the span of frame timestamps the segment covered, e.g. startTime 20000 and
        // lastVideoTimestamp 23000 add 3000 ms; a segment with no frames adds 0.
        recordTimestamp += lastVideoTimestamp - startTime;
        startTime = 0;
        lastVideoTimestamp = 0;
    }

    private void stopAudioRecording() {
        runAudioThread = false;
        waitAudio(false);
    }

    private void stopVideoRecording() {
        runVideoThread = false;
        waitVideo(false);
    }

    private void startAudioRecording() {
        runAudioThread = true;
        audioRecordRunnable = new AudioRecordRunnable();
        audioThread = new Thread(audioRecordRunnable);
        audioThread.start();
        waitAudio(true);
    }

    /**
     * Stops both threads, stops and releases the recorder and native image, and drops the buffer
     * pool. Only the automatic finish at maxDuration passes notify as true, so stopRecording()
     * does not call the listener.
     */
    private void finishRecording(boolean notify) {
        pauseRecording();

        try {
            if (recorder != null) {
                recorder.stop();

                yuvImage.release();

                if (videoBufferPool != null){
                    videoBufferPool.frames.clear();
                    videoBufferPool = null;
                }

                recorder.release();
            }
            System.gc();
        } catch (FrameRecorder.Exception e) {
            throw new RuntimeException(e);
        }

        // Nulled only after a successful stop; a failed stop throws before this line.
        recorder = null;
        if (onRecordFinishListener != null && notify)
            onRecordFinishListener.onFinish(this);
    }

    public void stopRecording() {
        finishRecording(false);
    }

    @Override
    public void onPreviewFrame(CameraManager manager, CameraManager.PreviewFrame previewFrame) {
        // Frames are ignored until initialize() has created the image and startRecording() the
        // video runnable.
        if (yuvImage != null && videoRecordRunnable != null) {
            videoRecordRunnable.put(previewFrame);
        }
    }


    public static interface OnRecordFinishListener {
        public void onFinish(MovieRecorder sender);
    }

    /**
     * A queued frame: its buffer, its capture time in ms, and the listener that takes the buffer
     * back on release().
     */
    abstract static class FrameInfo {
        static interface ReleaseListener {
            void onRelease(FrameInfo sender);
        }

        final ReleaseListener listener;
        final long timestamp;
        final Buffer buffer;

        FrameInfo(ReleaseListener listener, long timestamp, Buffer buffer) {
            this.listener = listener;
            this.timestamp = timestamp;
            this.buffer = buffer;
        }

        void release() {
            listener.onRelease(this);
        }

        abstract boolean record(FFmpegFrameRecorder recorder) throws FrameRecorder.Exception;
    }

    class VideoFrameInfo extends FrameInfo {
        public VideoFrameInfo(ReleaseListener listener, long timestamp, ByteBuffer buffer) {
            super(listener, timestamp, buffer);
        }

        @Override
        boolean record(FFmpegFrameRecorder recorder) throws FrameRecorder.Exception {

            // Copies the pooled NV21 bytes into the shared native image, which is then encoded.
            yuvImage.getByteBuffer().put(((ByteBuffer) buffer).array());
            recorder.record(yuvImage);
            return false;
        }
    }

    static class AudioFrameInfo extends FrameInfo {
        AudioFrameInfo(ReleaseListener listener, long timestamp, ShortBuffer buffer) {
            super(listener, timestamp, buffer);
        }

        @Override
        void release() {
        }

        @Override
        boolean record(FFmpegFrameRecorder recorder) throws FrameRecorder.Exception {
            buffer.position(0);
            recorder.record(buffer);
            return false;
        }
    }


    private volatile BufferPool<ByteBuffer> videoBufferPool = null;

    /**
     * Converts a width x height bitmap to width*height*3/2 NV21 bytes and recycles the bitmap, so
     * the caller must not use it afterwards.
     */
    byte[] toNV21(int width, int height, Bitmap scaledBitmap) {
        int[] data = new int[width * height];

        scaledBitmap.getPixels(data, 0, width, 0, 0, width, height);

        byte[] pixels = new byte[width * height * 3 / 2];
        encodeYUV420SP(pixels, data, width, height);
        scaledBitmap.recycle();
        return pixels;
    }

    /**
     * Writes a full Y plane, then one V,U pair per 2x2 block taken from its top-left pixel; the
     * array must hold width*height*3/2 bytes, and alpha is ignored.
     */
    void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                // Integer BT.601 studio-range formulas: white (255,255,255) gives Y = (56228 >> 8)
                // + 16 = 235 and U = V = 128; black gives Y = 16.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // With an even width this picks one pixel per 2x2 block; V is written before U,
                // the NV21 order.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                index++;
            }
        }
    }

    public void setBackgroundImagePath(String backgroundPath) {
        this.backgroundImagePath = backgroundPath;
    }
}
