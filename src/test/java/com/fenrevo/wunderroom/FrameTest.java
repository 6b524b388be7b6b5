/*
 * Robolectric tests of the frame screen. openFrame points the App's OBB root at src/main/obb,
 * writes a green PNG and starts FrameActivity with an identity matrix and a 320x320 preview size,
 * then advances the looper by a second. Helpers tap list items, click views, send single touch
 * events and render the PreviewView offscreen. openFrame, draw, touch and addStamp are static so
 * other tests can reuse them. The tests cover filters, background images and colours with cancel
 * and confirm, stamp editing with undo, and ResizeFocus grip turning and scaling.
 */
package com.fenrevo.wunderroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenrevo.wunderroom.host.Start;
import com.fenrevo.wunderroom.model.StampModel;
import com.fenrevo.wunderroom.view.HSVColorSliderView;
import com.fenrevo.wunderroom.view.PreviewView;
import com.fenrevo.wunderroom.view.ResizeFocus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Frame screen: filters, backgrounds and colours, stamps. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    /**
     * The colour the tests expect outside the image once the background at list position 1 is
     * chosen.
     */
    static final int RED = 0xFFD32F2F;

    FrameActivity activity;
    PreviewView preview;

    /** The frame screen on a 100x100 green preview in the top left corner. */
    static FrameActivity openFrame() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).setObbRoot(new File("src/main/obb").getAbsolutePath());
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview.png");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // With the identity matrix the image covers (0, 0) to (100, 100). (50, 50) therefore
        // samples the image, and (250, 250) samples the background.
        Intent intent = FrameActivity.packIntent(new Intent(), file, new Matrix(), new Point(320, 320));
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        // Advances the looper clock by one second and runs every task that falls due in that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private void open() throws Exception {
        activity = openFrame();
        preview = (PreviewView) activity.findViewById(R.id.canvas);
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tap(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        // A fresh item view is built with no convertView, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are both now. Callers send DOWN, MOVE and UP as
        // separate calls.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void eachFilterRunsToTheEnd() throws Exception {
        open();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.filter_list);
        for (int position = 0; position < 4; position++) {
            Bitmap before = preview.getForegroundImage();
            tap(R.id.filter_list, position);
            // Polls for up to 100 × 20 ms = 2 s until the preview's bitmap is replaced, idling the
            // looper each time so the result can be applied.
            for (int i = 0; i < 100 && preview.getForegroundImage() == before; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
            assertNotSame(before, preview.getForegroundImage());
            // A green pixel stays green under each of the four filters tested.
            assertEquals(Color.GREEN, preview.getForegroundImage().getPixel(50, 50));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertFalse(progress.isShowing());
            View entry = list.getAdapter().getView(position, null, list);
            // A freshly built entry view reflects the adapter's state, so the active background
            // shows that this position is marked as selected.
            assertEquals(R.drawable.list_active_item_bg, shadowOf(entry.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backgroundImageAndColour() throws Exception {
        open();
        click(R.id.footer_middle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_controls).getVisibility());
        // Background position 1 fills the area outside the image with RED while the image itself
        // stays green.
        tap(R.id.background_list, 1);
        assertEquals(RED, draw(preview).getPixel(250, 250));
        assertEquals(Color.GREEN, draw(preview).getPixel(50, 50));

        tap(R.id.background_list, 0);
        HSVColorSliderView slider = (HSVColorSliderView) activity.findViewById(R.id.color_slider);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_picker).getVisibility());
        assertEquals(View.VISIBLE, slider.getVisibility());
        // A touch at (30, 5) on the slider picks a colour. The test reads it back from the preview
        // rather than assuming a value.
        touch(slider, MotionEvent.ACTION_DOWN, 30, 5);
        int dark = preview.getBackgroundColor();
        assertEquals(dark, draw(preview).getPixel(250, 250));
        // The footer's negative button cancels the picker, restoring the previous RED background
        // and hiding the slider.
        click(R.id.footer_negative);
        assertEquals(RED, draw(preview).getPixel(250, 250));
        assertEquals(View.GONE, slider.getVisibility());

        tap(R.id.background_list, 0);
        touch(slider, MotionEvent.ACTION_DOWN, 60, 5);
        int chosen = preview.getBackgroundColor();
        // This time the footer's positive button confirms the choice, and the picked colour stays.
        click(R.id.footer_positive);
        assertEquals(chosen, draw(preview).getPixel(250, 250));
    }

    /** Picks a stamp in the stamp list, as the user does, and hands the result back. */
    static void addStamp(FrameActivity activity) {
        activity.findViewById(R.id.footer_right).performClick();
        activity.findViewById(R.id.stamp_menu).performClick();
        // The request is taken first so that its intent can start StampListActivity and the result
        // can be routed back to the frame activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StampListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StampListActivity list = Robolectric.buildActivity(StampListActivity.class, request.intent).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.stamp_list);
        // Picks the first stamp, which must finish the list with RESULT_OK.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Hands the list's result intent back to the frame activity, as the system would when the
        // list closes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger drags the stamp by (dx, dy) from its centre. */
    private void drag(StampModel.Stamp stamp, float dx, float dy) {
        RectF rect = stamp.getRect();
        touch(preview, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(preview, MotionEvent.ACTION_MOVE, rect.centerX() + dx, rect.centerY() + dy);
        touch(preview, MotionEvent.ACTION_UP, rect.centerX() + dx, rect.centerY() + dy);
    }

    /**
     * Samples every second pixel in each direction and counts exact colour matches. A 100x100
     * patch of the colour counts about 50 × 50 = 2500.
     */
    private int stampCount(int color) {
        Bitmap screen = draw(preview);
        int count = 0;
        for (int y = 0; y < screen.getHeight(); y += 2) {
            for (int x = 0; x < screen.getWidth(); x += 2) {
                if (screen.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void stampsAreAddedMovedCopiedUndoneAndErased() throws Exception {
        open();
        int stamp = 0xFFFFD600;
        click(R.id.footer_middle);
        // A RED background means background pixels cannot be counted as stamp pixels.
        tap(R.id.background_list, 1);
        addStamp(activity);
        int one = stampCount(stamp);
        assertTrue(one > 0);
        Start.screenshot(activity, new File("target/frame-screen.png"));

        // A newly added stamp is expected to cover (48, 48).
        StampModel.Stamp added = preview.getStampModel().find(48, 48);
        RectF before = added.getRect();
        drag(added, 40, 20);
        assertEquals(before.left + 40, added.getRect().left, 1f);
        assertEquals(before.top + 20, added.getRect().top, 1f);

        // footer_left leaves stamp editing, so a touch at (300, 300) must not add a stamp.
        // footer_right returns to stamp editing.
        click(R.id.footer_left);
        int inactive = stampCount(stamp);
        touch(preview, MotionEvent.ACTION_DOWN, 300, 300);
        assertEquals(inactive, stampCount(stamp));
        click(R.id.footer_right);

        // Tapping empty space while editing stamps adds another copy. The count must roughly
        // double, within 10 % of a single stamp.
        touch(preview, MotionEvent.ACTION_DOWN, 220, 220);
        touch(preview, MotionEvent.ACTION_UP, 220, 220);
        assertEquals(2 * one, stampCount(stamp), one / 10);

        click(R.id.stamp_undo);
        // Undo removes the copy, and erase then clears the remaining stamp to a count of zero.
        assertEquals(one, stampCount(stamp));
        click(R.id.stamp_erase);
        assertEquals(0, stampCount(stamp));
    }

    @Test
    public void undoAfterAnUndoReturnsToTheLastMove() throws Exception {
        open();
        addStamp(activity);
        StampModel.Stamp stamp = preview.getStampModel().find(48, 48);
        RectF placed = stamp.getRect();
        drag(stamp, 40, 0);
        click(R.id.stamp_erase);
        // The first undo brings back the erased stamp, and the second undoes the drag, returning
        // it to where it was placed.
        click(R.id.stamp_undo);
        click(R.id.stamp_undo);
        assertEquals(placed, stamp.getRect());

        drag(stamp, 40, 0);
        RectF right = stamp.getRect();
        drag(stamp, 0, 30);
        // Only the last drag, (0, 30), is undone, leaving the stamp where the 40-pixel move put
        // it.
        click(R.id.stamp_undo);
        assertEquals(right.left, stamp.getRect().left, 1f);
        assertEquals(right.top, stamp.getRect().top, 1f);
    }

    @Test
    public void theGripTurnsAndScalesAWideFrameAboutTheFinger() throws Exception {
        open();
        ResizeFocus focus = new ResizeFocus();
        // The frame is 200x100, centred on (200, 150).
        focus.setup(preview, null, new RectF(100, 100, 300, 200), ResizeFocus.Type.ResizeWithRotate, true, 25, 25);
        focus.draw(null, null);
        long t = SystemClock.uptimeMillis();
        // the grip sits on the top-right corner, outside the frame by half its stroke
        focus.handleTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 307, 93, 0));
        // A move that stays on the grip must not turn the frame.
        focus.handleTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 307, 93, 0));
        assertEquals(0f, focus.getRotate(), 0.5f);
        focus.handleTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 307, 53, 0));
        // The scale is the finger's distance from the centre over the corner's: hypot(107, 97) /
        // hypot(100, 50) ≈ 144.4 / 111.8 ≈ 1.29.
        assertEquals(Math.hypot(107, 97) / Math.hypot(100, 50), focus.getScale(), 0.01f);
    }
}
