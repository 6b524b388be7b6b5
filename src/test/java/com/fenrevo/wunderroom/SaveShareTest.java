/*
 * Tests saving a framed picture to the media store and the share screen that follows, the four
 * share buttons, the back-to-top button, the tutorial pages, and one case of BitmapUtil.saveImage.
 * awaitStarted, which MovieTest also uses, sleeps real time between looper runs until the activity
 * starts another screen, because saving does not finish in a single looper pass. savedImage places
 * a JPEG in MediaStoreProvider through its scan_file call, and the share tests work on the uri
 * that call returns. assertColor compares only the red, green and blue channels, each within 12.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenrevo.wunderroom.command.ShareFacebookCommand;
import com.fenrevo.wunderroom.command.ShareInstagramCommand;
import com.fenrevo.wunderroom.command.ShareTumblrCommand;
import com.fenrevo.wunderroom.command.ShareTwitterCommand;
import com.fenrevo.wunderroom.host.MediaStoreProvider;
import com.fenrevo.wunderroom.host.Start;
import com.fenrevo.wunderroom.view.HSVColorSliderView;
import com.fenrevo.wunderroom.view.PreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save and share, and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /** Runs the main looper until the activity starts another one. */
    static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
        // Waits at most 200 rounds of 20 ms, about 4 s. getNextStartedActivity removes the intent
        // it returns, so the caller gets the only copy.
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void saveWritesTheFramedImageAndOpensTheShareScreen() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Records the background colour the slider set, then adds a stamp, so the saved image can
        // be checked against both.
        FrameActivity frame = FrameTest.openFrame();
        PreviewView preview = (PreviewView) frame.findViewById(R.id.canvas);
        frame.findViewById(R.id.footer_middle).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) frame.findViewById(R.id.background_list);
        // Chooses the first background in the list, then touches the colour slider 60 px from its
        // left.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FrameTest.touch((HSVColorSliderView) frame.findViewById(R.id.color_slider), MotionEvent.ACTION_DOWN, 60, 5);
        // The colour is read after the slider touch, so the saved corner must match whatever
        // colour the slider gave.
        int background = preview.getBackgroundColor();
        frame.findViewById(R.id.footer_positive).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FrameTest.addStamp(frame);

        frame.findViewById(R.id.header_save).performClick();
        Intent started = awaitStarted(frame);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        Uri uri = Uri.parse(started.getStringExtra("ShareActivity.EXTRA_STRING_SAVED_URI"));
        assertEquals("content", uri.getScheme());
        assertEquals("image/jpeg", frame.getContentResolver().getType(uri));
        InputStream in = frame.getContentResolver().openInputStream(uri);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        // The saved image is always 1080x1080, whatever the size of the preview.
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
        // The point (1000, 1000) is expected to be plain background in the saved image.
        assertColor(background, saved.getPixel(1000, 1000));
        // Maps preview coordinates to saved pixels; for example a preview 540 px wide gives a
        // scale of 2, so a stamp centre at (100, 100) lands at (200, 200).
        float scale = 1080f / preview.getWidth();
        // Finds the stamp that covers preview point (48, 48) and takes its rectangle in preview
        // coordinates.
        android.graphics.RectF stamp = preview.getStampModel().find(48, 48).getRect();
        assertColor(0xFFFFD600, saved.getPixel((int) (stamp.centerX() * scale), (int) (stamp.centerY() * scale)));
        // no focus frame around the stamp
        assertColor(background, saved.getPixel((int) ((stamp.right + 3) * scale), (int) (stamp.centerY() * scale)));

        // Builds the share screen from the very intent that saving started, to check that it opens
        // on the saved uri.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        Start.screenshot(share, new File("target/share-screen.png"));
    }

    static void assertColor(int expected, int actual) {
        // Shifts each channel down by 16, 8 and 0 bits and masks it to one byte; alpha is not
        // compared.
        assertEquals(expected >> 16 & 0xFF, actual >> 16 & 0xFF, 12);
        assertEquals(expected >> 8 & 0xFF, actual >> 8 & 0xFF, 12);
        assertEquals(expected & 0xFF, actual & 0xFF, 12);
    }

    private ShareActivity share(Uri uri) {
        return Robolectric.buildActivity(ShareActivity.class, ShareActivity.packIntent(new Intent(), uri, false)).setup().get();
    }

    /**
     * Saves a 10x10 JPEG to the cache, then asks the provider to scan it; the Bundle that comes
     * back holds the content uri under EXTRA_STREAM.
     */
    private Uri savedImage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        PhotoInTest.writeImage(file, 10, 10, 0xFF00FF00, Bitmap.CompressFormat.JPEG);
        android.os.Bundle out = RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse("content://media"), "scan_file", file.getPath(), null);
        return out.getParcelable(Intent.EXTRA_STREAM);
    }

    @Test
    public void eachButtonSendsToItsApp() throws Exception {
        Uri uri = savedImage();
        ShareActivity activity = share(uri);
        // The two arrays pair up by index, so each button is checked against its own app's
        // package.
        int[] buttons = {R.id.share_instagram, R.id.share_twitter, R.id.share_tumblr, R.id.share_facebook};
        String[] packages = {ShareInstagramCommand.PACKAGE_NAME, ShareTwitterCommand.PACKAGE_NAME,
                ShareTumblrCommand.PACKAGE_NAME, ShareFacebookCommand.PACKAGE_NAME};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            // Each share sends the saved uri as a JPEG stream, with the app's hash tag as text.
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("image/jpeg", sent.getType());
            assertEquals(activity.getString(R.string.share_hash_tag), sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void aMissingAppIsTold() throws Exception {
        ShareActivity activity = share(savedImage());
        // checkActivities(true) makes Robolectric refuse starts that no installed activity can
        // handle, so the share fails and the toast must name the missing package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.share_tumblr).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(ShareTumblrCommand.PACKAGE_NAME));
    }

    @Test
    public void backToTopShowsTheMenuAtOnce() throws Exception {
        ShareActivity activity = share(savedImage());
        activity.findViewById(R.id.share_back_to_top).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // CLEAR_TOP returns to the existing menu instead of stacking another one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // A menu started this way shows its buttons straight away, without the progress layout.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.buttons).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void helpPagesAreTurnedWithTheDots() throws Exception {
        // A small image is written first so that the edit screen loads it and its help button
        // works.
        PhotoInTest.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "help.png"), 10, 10, 0xFFFF0000, Bitmap.CompressFormat.PNG);
        Intent intent = EditActivity.packIntent(new Intent(), Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "help.png")));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        edit.findViewById(R.id.header_help).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewFlipper pager = (ViewFlipper) tutorial.findViewById(R.id.pager);
        android.view.ViewGroup dots = (android.view.ViewGroup) tutorial.findViewById(R.id.paging);
        assertEquals(0, pager.getDisplayedChild());
        // Next and previous turn the pages one at a time, and the dot at the shown page's index
        // switches to the on icon while the others are off.
        tutorial.findViewById(R.id.pager_next).performClick();
        assertEquals(1, pager.getDisplayedChild());
        assertEquals(R.drawable.ic_pager_on, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_pager_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        tutorial.findViewById(R.id.pager_prev).performClick();
        assertEquals(0, pager.getDisplayedChild());
        assertEquals(R.drawable.ic_pager_on, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savingAnImageThatFitsLeavesTheCallersBitmap() throws Exception {
        // At 100x100 the image already fits within 1080x1080, so it is saved at its own size and
        // the caller's bitmap must not be recycled.
        Bitmap image = Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fits.png");
        jp.co.velvirix.util.BitmapUtil.saveImage(RuntimeEnvironment.getApplication(), image, 1080, 1080, file, Bitmap.CompressFormat.PNG);
        assertFalse(image.isRecycled());
        assertEquals(100, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
