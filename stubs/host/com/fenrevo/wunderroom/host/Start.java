/*
 * The start: runs the app in Robolectric the way a device would. It puts the packed OBB where
 * Google Play would, registers the stand-ins and a back camera, launches MainActivity, saves a
 * screenshot under target/ and prints what the screen shows. Run it with the README's start
 * command.
 */
package com.fenrevo.wunderroom.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevo.wunderroom.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.velvirix.util.StreamUtil;
import jp.co.velvirix.util.obb.ObbMounter;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String PACKAGE = "com.fenrevo.wunderroom";
    public static final ObbMounter.ObbFile OBB = new ObbMounter.ObbFile(210, true, 52041782L);

    /** Copies the OBB the build packed to where Google Play puts it. */
    public static void installObb() throws IOException {
        File obb = ObbMounter.getObbPath(org.robolectric.RuntimeEnvironment.getApplication(), OBB);
        obb.getParentFile().mkdirs();
        StreamUtil.copy(new File("target/main.210." + PACKAGE + ".obb"), obb);
    }

    /**
     * The device's services that Robolectric lacks, a back camera, and a microphone that, like a
     * real one, delivers its samples in real time (silence).
     */
    public static void registerHost() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                try {
                    // The pace assumes 44100 samples a second whatever rate the recording was
                    // opened with, unlike a real microphone; 4410 shorts take 100 ms. isBlocking
                    // is ignored.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws IOException {
        installObb();
        registerHost();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        File file = new File("target/start-screen.png");
        screenshot(activity, file);
        System.out.println("The screen shows:");
        print(activity.findViewById(android.R.id.content), "  ");
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
