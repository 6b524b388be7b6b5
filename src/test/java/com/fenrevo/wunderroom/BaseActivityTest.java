/*
 * Robolectric tests that build a ShareActivity and check that clicks on its views run the commands
 * registered for them. The back-to-top button opens MainActivity, the header back button finishes
 * the screen, and the header save button stays invisible without a save command.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity's command wiring, through the share screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Packs a media content URI and a false flag into the intent. setup then takes the activity
     * through create, start and resume, so its views exist and are wired before clicks.
     */
    private ShareActivity share() {
        Intent intent = ShareActivity.packIntent(new Intent(), Uri.parse("content://media/external/images/media/1"), false);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void clickRunsTheCommandRegisteredForTheView() {
        ShareActivity activity = share();
        activity.findViewById(R.id.share_back_to_top).performClick();
        // This is the intent the activity recorded as started. If nothing was started it is null,
        // and the next line fails the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void headerBackFinishes() {
        ShareActivity activity = share();
        activity.findViewById(R.id.header_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerSaveIsHiddenWithoutASaveCommand() {
        assertEquals(View.INVISIBLE, share().findViewById(R.id.header_save).getVisibility());
    }
}
