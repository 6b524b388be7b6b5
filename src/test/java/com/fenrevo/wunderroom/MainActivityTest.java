/*
 * Robolectric tests of MainActivity's splash. launch builds the activity and advances the looper
 * by two seconds. With Start.installObb the OBB mounts, the sign and buttons show, and the mounted
 * background folder holds as many files as src/main/obb/res/background. Without it the download
 * ends unlicensed, the state text and an alert show, and the alert's button finishes the screen.
 * Further tests cover cancel, a file of the right size that cannot be mounted, and FrameActivity
 * sending the user back to MainActivity for the download.
 */
package com.fenrevo.wunderroom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrevo.wunderroom.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.velvirix.util.obb.ObbMounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: the splash mounts the OBB, then shows the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void mountsTheInstalledObbAndShowsTheMenu() throws Exception {
        Start.installObb();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons).getVisibility());
        File backgrounds = ((App) activity.getApplication()).getObbFile(activity, "background");
        String[] names = backgrounds.list();
        // File listing order is not defined, so the names are sorted before the first one is
        // checked.
        Arrays.sort(names);
        assertEquals(Arrays.asList(new File("src/main/obb/res/background").list()).size(), names.length);
        assertEquals("bg_01_red.png", names[0]);
    }

    @Test
    public void missingObbEndsUnlicensedAndTheAlertFinishes() {
        MainActivity activity = launch();
        String unlicensed = activity.getString(R.string.state_failed_unlicensed);
        // The progress text shows the unlicensed state's string, which is the same text the alert
        // shows.
        assertEquals(unlicensed, ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(unlicensed, shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStopsTheDownload() {
        // The looper is not idled here, so cancel is clicked before any posted download work runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.obb_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileThatIsNoObbCannotBeMounted() throws Exception {
        File obb = ObbMounter.getObbPath(RuntimeEnvironment.getApplication(), Start.OBB);
        obb.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(obb, "rw");
        // The length matches Start.OBB.size, so the size check passes and a mount is attempted.
        // The contents are not an OBB, so the mount must fail with ERROR_COULD_NOT_MOUNT.
        file.setLength(Start.OBB.size);
        file.close();
        launch();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aScreenThatNeedsTheObbFinishesAndStartsTheDownload() {
        App app = (App) RuntimeEnvironment.getApplication();
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class,
                FrameActivity.packIntent(new Intent(), new File("x.png"), new android.graphics.Matrix(), new android.graphics.Point(1, 1)))
                .create().get();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The extra key is matched exactly as it is spelled.
        assertTrue(started.getBooleanExtra("MainActivity.EXTRA_FOR_OBB_DOWLOAD", false));
    }
}
