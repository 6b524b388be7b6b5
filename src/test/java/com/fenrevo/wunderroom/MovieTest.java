package com.fenrevo.wunderroom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenrevo.wunderroom.camera.CameraGLSurfaceView;
import com.fenrevo.wunderroom.camera.CameraManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Movie: camera preview over a background, record, preview, save. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    @Before
    public void setUp() {
        ((App) RuntimeEnvironment.getApplication()).setObbRoot(new File("src/main/obb").getAbsolutePath());
        Start.registerHost();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    static Camera camera() {
        return ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
    }

    /** Runs the GL renderer's callbacks, as the GL thread would, so the preview starts. */
    static CameraGLSurfaceView startRenderer(MovieActivity activity) {
        CameraGLSurfaceView surface = (CameraGLSurfaceView) activity.findViewById(R.id.preview_surface);
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        surface.onDrawFrame(null);
        return surface;
    }

    /** The camera delivers one NV21 frame of its preview size, filled with one value. */
    static byte[] deliverFrame(byte value) {
        Camera.Size size = camera().getParameters().getPreviewSize();
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, value);
        shadowOf(camera()).invokePreviewCallback(data);
        return data;
    }

    @Test
    public void previewShowsCameraFramesTorchAndSwitch() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true).get();
        Camera camera = camera();
        assertEquals(Camera.Parameters.SCENE_MODE_SPORTS, CameraManager.getInstance().getParameters().sceneMode);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        CameraGLSurfaceView surface = startRenderer(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        byte[] data = deliverFrame((byte) 1);
        surface.onDrawFrame(null);
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(data));

        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        activity.findViewById(R.id.header_switch_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ImageView light = (ImageView) activity.findViewById(R.id.header_switch_light);
        assertEquals(R.drawable.ic_header_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_header_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_switch_camera).getVisibility());
        activity.findViewById(R.id.header_switch_camera).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraManager.getInstance().isPreviewFrameMirror());
    }

    @Test
    public void theChosenBackgroundIsShownAndHandedToRecording() {
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true).get();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.background_list);
        list.performItemClick(null, 2, 2);
        View background = activity.findViewById(R.id.background);
        assertEquals(0xFF1976D2, FrameTest.draw(background).getPixel(10, 10));
        activity.findViewById(R.id.footer_positive).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieRecordActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("MovieRecordActivity$EXTRA_BACKGROUND_FILE").endsWith("background/bg_03_blue.png"));
    }

    /** The record screen, its recorder ready and the camera previewing. */
    static ActivityController<MovieRecordActivity> recordScreen() throws InterruptedException {
        String background = new File("src/main/obb/res/background/bg_01_red.png").getAbsolutePath();
        Intent intent = MovieRecordActivity.packIntent(new Intent(), background);
        ActivityController<MovieRecordActivity> controller = Robolectric.buildActivity(MovieRecordActivity.class, intent).setup().windowFocusChanged(true);
        startRenderer(controller.get());
        for (int i = 0; i < 200 && ReflectionHelpers.getField(controller.get(), "recorder") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Delivers camera frames for the given time, one every 40 ms. */
    static void film(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            deliverFrame((byte) 0x80);
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
    }

    static long recorded(MovieRecordActivity activity) {
        com.fenrevo.wunderroom.movie.MovieRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        return recorder.getTimestamp();
    }

    @Test
    public void holdingRecordsAndReleasingPauses() throws Exception {
        MovieRecordActivity activity = recordScreen().get();
        View record = activity.findViewById(R.id.footer_positive);
        FrameTest.touch(record, MotionEvent.ACTION_DOWN, 5, 5);
        film(500);
        long first = recorded(activity);
        film(500);
        FrameTest.touch(record, MotionEvent.ACTION_UP, 5, 5);
        long held = recorded(activity);
        assertTrue(first > 0 && held > first);
        film(300);
        assertEquals(held, recorded(activity));

        activity.findViewById(R.id.footer_sub).performClick();
        assertEquals(MoviePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        org.bytedeco.javacv.FFmpegFrameGrabber grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(((App) activity.getApplication()).getMovieFileTemp());
        grabber.start();
        assertEquals(640, grabber.getImageWidth());
        assertEquals(640, grabber.getImageHeight());
        assertEquals(1, grabber.getAudioChannels());
        assertEquals(held, grabber.getLengthInTime() / 1000, 200);
        grabber.stop();
    }
}
