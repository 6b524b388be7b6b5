/*
 * Robolectric tests for the movie flow: the camera screen with its GL preview, torch and camera
 * switch, the background list, the record screen, the crop and rotation of camera frames inside
 * CameraManager, and the preview screen that plays, seeks and saves a movie file. setUp clears the
 * process-wide CameraManager instance, so each test opens its own camera. The helpers all reach
 * the camera through that instance: camera() reads its camera field, deliverFrame pushes a frame
 * through the shadow camera's preview callback, and film repeats this against the real clock.
 * recordScreen must return before film or a touch on the record button has any effect, because
 * that button gets its touch listener only after the recorder is set up.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fenrevo.wunderroom.camera.CameraGLSurfaceView;
import com.fenrevo.wunderroom.camera.CameraManager;
import com.fenrevo.wunderroom.camera.CameraParameters;
import com.fenrevo.wunderroom.host.MediaStoreProvider;
import com.fenrevo.wunderroom.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Movie: camera preview over a background, record, preview, save. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    /**
     * Points the app's obb root at the source tree's obb folder, so backgrounds and other assets
     * are read from the repository during tests.
     */
    @Before
    public void setUp() {
        ((App) RuntimeEnvironment.getApplication()).setObbRoot(new File("src/main/obb").getAbsolutePath());
        Start.registerHost();
        // Registers a front-facing camera under id 1, which the switch tests expect to be opened,
        // and mirrored, after the switch button is pressed.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // the app keeps one CameraManager per process; each test is a new start
        ReflectionHelpers.setStaticField(CameraManager.class, "instance", null);
    }

    /**
     * Reads the current camera from the CameraManager instance; it is only set once an activity
     * has opened the camera, so call this after an activity has been set up.
     */
    static Camera camera() {
        return ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
    }

    /** Runs the GL renderer's callbacks, as the GL thread would, so the preview starts. */
    static CameraGLSurfaceView startRenderer(MovieActivity activity) {
        // The three renderer callbacks run in the order the GL thread would use: create, resize,
        // then one frame. The caller then expects the camera to be previewing.
        CameraGLSurfaceView surface = (CameraGLSurfaceView) activity.findViewById(R.id.preview_surface);
        surface.onSurfaceCreated(null, null);
        // Passes the view's own laid-out size, as a real GL surface would report it.
        surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        surface.onDrawFrame(null);
        return surface;
    }

    /** The camera delivers one NV21 frame of its preview size, filled with one value. */
    static byte[] deliverFrame(byte value) {
        // Sizes the buffer from the preview size the camera was given, so the frame matches what
        // the camera manager asked for.
        Camera.Size size = camera().getParameters().getPreviewSize();
        // NV21 holds one luma byte per pixel plus interleaved chroma at a quarter resolution, so
        // for a 640x480 size this is 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, value);
        // The shadow runs the preview callback at once, on this thread. The same array is returned
        // so callers can check that it was handed back to the camera.
        shadowOf(camera()).invokePreviewCallback(data);
        return data;
    }

    @Test
    public void previewShowsCameraFramesTorchAndSwitch() {
        // Declares a flash on the device before the activity starts, so the torch button below has
        // a flash to work with.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true).get();
        Camera camera = camera();
        // The app configures the sports scene mode for the movie camera.
        assertEquals(Camera.Parameters.SCENE_MODE_SPORTS, CameraManager.getInstance().getParameters().sceneMode);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        CameraGLSurfaceView surface = startRenderer(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        // After one frame and one more draw, the frame's buffer must be back in the camera's
        // callback buffers; contains compares arrays by identity, so it is the same buffer and not
        // a copy.
        byte[] data = deliverFrame((byte) 1);
        surface.onDrawFrame(null);
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(data));

        // The torch is switched through the camera's parameters, so TORCH must be listed as
        // supported before the click.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // Each click toggles the flash mode, first to TORCH, then back to OFF, and the header icon
        // follows the mode.
        activity.findViewById(R.id.header_switch_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ImageView light = (ImageView) activity.findViewById(R.id.header_switch_light);
        assertEquals(R.drawable.ic_header_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_header_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_switch_camera).getVisibility());
        activity.findViewById(R.id.header_switch_camera).performClick();
        // The switch finishes only after the main looper has run, so the clock is advanced a
        // second before the new camera id is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // A front camera's preview frames are mirrored.
        assertTrue(CameraManager.getInstance().isPreviewFrameMirror());
    }

    @Test
    public void leavingDuringACameraSwitchKeepsTheCameraClosedUntilResumed() {
        // The switch is clicked and the activity paused before the looper runs, so the pending
        // switch meets a paused screen.
        ActivityController<MovieActivity> controller = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true);
        controller.get().findViewById(R.id.header_switch_camera).performClick();
        controller.pause();
        // Running the looper while paused must not reopen the camera; on resume the camera opens
        // again, and it is the front camera the switch chose.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(CameraManager.getInstance().isOpened());
        controller.resume();
        assertTrue(CameraManager.getInstance().isOpened());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aPreviewAttachedAgainStartsItsFrameThreadAgain() {
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true).get();
        CameraGLSurfaceView surface = (CameraGLSurfaceView) activity.findViewById(R.id.preview_surface);
        // Removing the view and adding it back at the same index detaches and attaches it again
        // without changing the layout order.
        ViewGroup parent = (ViewGroup) surface.getParent();
        int index = parent.indexOfChild(surface);
        parent.removeView(surface);
        parent.addView(surface, index);
        surface.onWindowFocusChanged(true);
        // The frame listener is a Thread, and a Java thread cannot be started twice, so being
        // alive here means a new thread was started on the second attach.
        assertTrue(((Thread) surface.getPreviewFrameListener()).isAlive());
    }

    @Test
    public void theChosenBackgroundIsShownAndHandedToRecording() {
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true).get();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.background_list);
        // Picks the item at position 2, the third in the list, which must be shown at once and
        // passed on with its file name.
        list.performItemClick(null, 2, 2);
        View background = activity.findViewById(R.id.background);
        // Draws the background view and samples one pixel, which must have the colour of the
        // chosen background.
        assertEquals(0xFF1976D2, FrameTest.draw(background).getPixel(10, 10));
        activity.findViewById(R.id.footer_positive).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieRecordActivity.class.getName(), started.getComponent().getClassName());
        // The record screen receives the chosen background as an absolute path ending in the
        // asset's file name.
        assertTrue(started.getStringExtra("MovieRecordActivity$EXTRA_BACKGROUND_FILE").endsWith("background/bg_03_blue.png"));
    }

    /** The record screen, its recorder ready and the camera previewing. */
    static ActivityController<MovieRecordActivity> recordScreen() throws InterruptedException {
        // Uses the first background asset from the source obb folder, through the same packIntent
        // the app uses to start the record screen.
        String background = new File("src/main/obb/res/background/bg_01_red.png").getAbsolutePath();
        Intent intent = MovieRecordActivity.packIntent(new Intent(), background);
        ActivityController<MovieRecordActivity> controller = Robolectric.buildActivity(MovieRecordActivity.class, intent).setup().windowFocusChanged(true);
        // Starts the renderer so the camera is previewing before any frames are filmed.
        startRenderer(controller.get());
        // the record button takes touches once the recorder's set-up task has ended
        View record = controller.get().findViewById(R.id.footer_positive);
        // Polls for up to 500 rounds of 20 ms, about 10 s of real time. The sleep gives the set-up
        // task time on its own thread, and idling lets main-thread work run.
        for (int i = 0; i < 500 && shadowOf(record).getOnTouchListener() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the recorder was not set up", shadowOf(record).getOnTouchListener());
        return controller;
    }

    /** Delivers camera frames for the given time, one every 40 ms. */
    static void film(long millis) throws InterruptedException {
        // Runs against the real clock, not the looper's, so the recorder's own timestamps move
        // with it; 500 ms gives about 12 or 13 frames.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            deliverFrame((byte) 0x80);
            Thread.sleep(40);
            // Each 40 ms of real sleep is matched by 40 ms on the main looper, so scheduled UI
            // updates such as the progress bar keep pace.
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads the recorder's timestamp, in milliseconds of recorded movie. The movie length check
     * below compares it with the grabber's length divided by 1000.
     */
    static long recorded(MovieRecordActivity activity) {
        com.fenrevo.wunderroom.movie.MovieRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        return recorder.getTimestamp();
    }

    @Test
    public void holdingRecordsAndReleasingPauses() throws Exception {
        MovieRecordActivity activity = recordScreen().get();
        View record = activity.findViewById(R.id.footer_positive);
        // A press on the record button starts recording only while it is held; the touch goes
        // straight to its touch listener.
        FrameTest.touch(record, MotionEvent.ACTION_DOWN, 5, 5);
        film(500);
        long first = recorded(activity);
        film(500);
        FrameTest.touch(record, MotionEvent.ACTION_UP, 5, 5);
        long held = recorded(activity);
        // Recording must have moved after the first half second and moved further by the release.
        assertTrue(first > 0 && held > first);
        // The duration bar counts in steps of 10 ms, so for example 1000 ms held shows as progress
        // 100, within 10 steps.
        assertEquals(held / 10, ((android.widget.ProgressBar) activity.findViewById(R.id.recod_duration)).getProgress(), 10);
        // Frames keep arriving after the release but must not add to the recorded time, so the
        // recorder is paused and not stopped.
        film(300);
        assertEquals(held, recorded(activity));

        // This button finishes the movie and opens the preview screen.
        activity.findViewById(R.id.footer_sub).performClick();
        assertEquals(MoviePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reads back the finished temp movie with JavaCV: a 640x640 picture, one audio channel,
        // and a length within 200 ms of the recorded time.
        org.bytedeco.javacv.FFmpegFrameGrabber grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(((App) activity.getApplication()).getMovieFileTemp());
        grabber.start();
        assertEquals(640, grabber.getImageWidth());
        assertEquals(640, grabber.getImageHeight());
        assertEquals(1, grabber.getAudioChannels());
        assertEquals(held, grabber.getLengthInTime() / 1000, 200);
        grabber.stop();
    }

    @Test
    public void framesBeforeRecordingAreLeftOutOfTheMovie() throws Exception {
        MovieRecordActivity activity = recordScreen().get();
        com.fenrevo.wunderroom.movie.MovieRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        // Registers the recorder itself as the frame listener, so the frame reaches it directly
        // even though recording was never started.
        CameraManager.getInstance().setOnPreviewFrameListener(recorder);
        deliverFrame((byte) 0x80);
        // With no press on the record button, the frame is dropped and the recorded time stays at
        // zero.
        assertEquals(0, recorder.getTimestamp());
    }

    @Test
    public void recordingStopsByItselfAtFifteenSeconds() throws Exception {
        MovieRecordActivity activity = recordScreen().get();
        FrameTest.touch(activity.findViewById(R.id.footer_positive), MotionEvent.ACTION_DOWN, 5, 5);
        com.fenrevo.wunderroom.movie.MovieRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        long start = System.currentTimeMillis();
        long last = -1;
        // Holds the real time at which the recorded time last grew, so a recorder that has stalled
        // is told apart from one that is still running.
        long grown = start;
        // frames keep coming, as from a camera, until the recorder stops itself
        Intent started;
        // Frames are filmed in 100 ms rounds until the recorder's own stop starts the preview
        // screen.
        while ((started = shadowOf(activity).getNextStartedActivity()) == null) {
            film(100);
            long now = recorder.getTimestamp();
            if (now > last) {
                last = now;
                grown = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - grown > 3000) {
                fail(now == 0 ? "no preview opened after the recording" : "the recorded time stopped growing at " + last + " ms");
            }
            // The limit is 15000 ms; anything from 16000 ms up means it ran past the limit, so 1 s
            // is left for the last frames.
            assertTrue("recorded past the limit: " + last + " ms", last < 16000);
        }
        // The stop came from the time limit, not from some earlier event, because at least 15 s of
        // real time went by.
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertEquals(MoviePreviewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cameraFramesAreCroppedAndRotated() {
        // a 6x2 NV21 frame cropped to 2x2 from its middle, turned 90 and 270 degrees
        byte[] frame = {
                0, 1, 2, 3, 4, 5,
                10, 11, 12, 13, 14, 15,
                20, 21, 22, 23, 24, 25};
        // The 18 bytes are 12 luma bytes in two rows of six, then one chroma row. The middle 2x2
        // crop is columns 2 and 3: luma 2, 3 over 12, 13, and the chroma pair 22, 23. At 90
        // degrees the first output row is the crop's right column from the top (3, 13), then its
        // left column (2, 12). The chroma pair is copied as it is.
        assertArrayEquals(new byte[] {3, 13, 2, 12, 22, 23}, crop(90, frame));
        // At 270 degrees the first row is the left column from the bottom (12, 2), then the right
        // column (13, 3), with the same chroma pair.
        assertArrayEquals(new byte[] {12, 2, 13, 3, 22, 23}, crop(270, frame));
    }

    /**
     * Builds a CameraManager of its own instead of using the shared instance, feeds one frame
     * through it, and returns the cropped bytes it hands to its listener.
     */
    private static byte[] crop(int cameraOrientation, byte[] frame) {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers the sensor orientation as 360 minus the requested turn, so a request of 90
        // registers 270 and a request of 270 registers 90.
        info.orientation = 360 - cameraOrientation;
        ShadowCamera.addCameraInfo(0, info);
        CameraManager manager = ReflectionHelpers.callConstructor(CameraManager.class);
        Camera camera = Camera.open(0);
        // The camera must support a 6x2 preview for the manager to pick that size for the 6x2 test
        // frame.
        shadowOf(camera.getParameters()).addSupportedPreviewSize(6, 2);
        // Puts the camera into the manager directly, without going through the manager's own open.
        ReflectionHelpers.setField(manager, "camera", camera);
        CameraParameters parameters = new CameraParameters();
        // Asks for a 2x2 output for both previews, which makes the manager crop the middle of the
        // 6x2 frame.
        parameters.previewWidth = 2;
        parameters.previewHeight = 2;
        parameters.secondPreviewWidth = 2;
        parameters.secondPreviewHeight = 2;
        manager.updateParameters(parameters);
        // A one-element array lets the anonymous listener store its result, since Java only lets
        // it capture variables that are effectively final.
        final byte[][] received = new byte[1][];
        manager.setOnPreviewFrameListener(new CameraManager.OnPreviewFrameListener() {
            @Override
            public void onPreviewFrame(CameraManager cameraManager, CameraManager.PreviewFrame previewFrame) {
                // Takes a copy before release, which hands the frame back to the manager.
                received[0] = previewFrame.data.clone();
                previewFrame.release();
            }
        });
        // The manager hands frames to its listener only after preview is enabled.
        manager.setPreviewEnabled(true);
        shadowOf(camera).invokePreviewCallback(frame);
        manager.close();
        return received[0];
    }

    @Test
    public void moviePreviewPlaysSeeksPausesAndSaves() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File movie = app.getMovieFileTemp();
        byte[] content = new byte[4096];
        // A fixed seed makes the 4096 bytes the same on every run; the content does not have to be
        // a real movie, because the player is a shadow.
        new java.util.Random(7).nextBytes(content);
        java.io.FileOutputStream out = new java.io.FileOutputStream(movie);
        out.write(content);
        out.close();
        // Gives the shadow player a 15000 ms duration and no preparation delay for this file, so
        // the preview screen can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.toString()), new ShadowMediaPlayer.MediaInfo(15000, 0));

        MoviePreviewActivity activity = Robolectric.buildActivity(MoviePreviewActivity.class).setup().get();
        final SurfaceView surface = (SurfaceView) activity.findViewById(R.id.preview_surface);
        // Robolectric's surface holder has no frame; this one answers the view's size, as a device's does
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public android.graphics.Rect getSurfaceFrame() {
                return new android.graphics.Rect(0, 0, surface.getWidth(), surface.getHeight());
            }
        };
        // Swaps the activity's holder for this one before the callbacks run, so the activity works
        // with the surface frame it reports.
        ReflectionHelpers.setField(activity, "movieViewHolder", holder);
        // Sends surfaceCreated to every callback registered on Robolectric's own holder, but
        // passes the replacement holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.play_duration);
        assertTrue(player.isPlaying());
        // The seek bar counts in steps of 10 ms, so a 15000 ms movie gives a maximum of 1500.
        assertEquals(1500, seekBar.getMax());

        // Taps the middle of the bar; as a worked case, a progress of about 750 sends the player
        // to about 7500 ms.
        FrameTest.touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, 5);
        FrameTest.touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, 5);
        ShadowLooper.idleMainLooper();
        assertEquals(seekBar.getProgress() * 10, player.getCurrentPosition(), 10);
        assertTrue(seekBar.getProgress() > 0);

        // The play button toggles: this click pauses the player and shows the play icon, and the
        // next click resumes playback.
        activity.findViewById(R.id.player_play).performClick();
        assertFalse(player.isPlaying());
        ImageView play = (ImageView) activity.findViewById(R.id.player_play);
        assertEquals(R.drawable.ic_player_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.isPlaying());

        // Saving runs until the share screen starts, which can take several rounds of the looper.
        activity.findViewById(R.id.footer_positive).performClick();
        Intent started = SaveShareTest.awaitStarted(activity);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("ShareActivity.EXTRA_BOOLEAN_IS_MOVIE", false));
        Uri uri = Uri.parse(started.getStringExtra("ShareActivity.EXTRA_STRING_SAVED_URI"));
        // The saved movie is stored in the media store as an MP4 video.
        assertEquals("video/mp4", activity.getContentResolver().getType(uri));
        java.io.InputStream in = activity.getContentResolver().openInputStream(uri);
        // The buffer has one spare byte, so a saved file longer than the original would show up as
        // a read count above 4096.
        byte[] saved = new byte[content.length + 1];
        assertEquals(content.length, in.read(saved));
        in.close();
        assertArrayEquals(content, java.util.Arrays.copyOf(saved, content.length));
    }
}
