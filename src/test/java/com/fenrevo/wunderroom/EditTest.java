/*
 * Robolectric tests of the edit screen. open writes a two-colour PNG to the cache, starts
 * EditActivity on it and keeps its EditView. The click and tap helpers act on a view, run pending
 * main-looper work and then draw the EditView offscreen, so that frame-driven transitions advance.
 * previewRect waits out a transition before reading the image's place. The tests cover mirroring,
 * quarter turns, fitting, dragging, cropping aspects, footer and StateButton behaviour, reset, and
 * saving on the way to FrameActivity.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenrevo.wunderroom.command.CropCommand;
import com.fenrevo.wunderroom.host.Start;
import com.fenrevo.wunderroom.model.RotateModel;
import com.fenrevo.wunderroom.view.EditView;
import com.fenrevo.wunderroom.view.FooterView;
import com.fenrevo.wunderroom.view.StateButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit: transform, crop, reset, and go on to the frame screen. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * Both fields are set by open, which each test that uses them calls first.
     */
    private EditActivity activity;
    private EditView editView;

    /** Opens the edit screen on a 200x100 image, left half red, right half blue. */
    private void open() throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(image);
        // The clip limits the following drawColor to x from 0 to 100. Pixel columns below 100 end
        // up red, and the rest stay blue.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.png");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity = Robolectric.buildActivity(EditActivity.class, EditActivity.packIntent(new Intent(), Uri.fromFile(file))).setup().get();
        editView = (EditView) activity.findViewById(R.id.canvas);
        // Runs work posted to the main looper during start-up, before the tests read the view.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Drawing after each click lets animations that only move when a frame is drawn start or
        // progress.
        draw();
    }

    /** A finger's tap at the button's centre, dispatched to the window as the screen does. */
    private void tap(int id) {
        View button = activity.findViewById(id);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Dispatching through the decor view goes through real hit testing and touch handling,
        // unlike performClick. The up event follows the down by 50 ms at the same point.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        draw();
    }

    /** Draws the edit view, as a frame on screen does. */
    private void draw() {
        // The view must already be laid out with a non-zero size, since createBitmap rejects a
        // zero width or height.
        Bitmap screen = Bitmap.createBitmap(editView.getWidth(), editView.getHeight(), Bitmap.Config.ARGB_8888);
        editView.draw(new Canvas(screen));
    }

    /** The image's place once its 50 ms transition, which starts at the next frame, is over. */
    private RectF previewRect() throws InterruptedException {
        draw();
        // 60 ms leaves 10 ms to spare over the 50 ms transition that the first draw started.
        Thread.sleep(60);
        draw();
        return editView.getPreviewImageRect();
    }

    @Test
    public void mirrorLeftMirrorsTheRightHalf() throws Exception {
        open();
        click(R.id.mirror_image);
        Bitmap preview = editView.getForegroundImage();
        // (150, 50) was blue and (50, 50) was red. Both now read blue, which shows that the left
        // half became a mirror copy of the right half.
        assertEquals(Color.BLUE, preview.getPixel(150, 50));
        assertEquals(Color.BLUE, preview.getPixel(50, 50));
    }

    @Test
    public void rotateTurnsByQuarters() throws Exception {
        open();
        RectF before = previewRect();
        click(R.id.rotate_image);
        RectF turned = previewRect();
        // A 200x100 image turned a quarter swaps its displayed width and height.
        assertEquals(before.width(), turned.height(), 0.5f);
        assertEquals(before.height(), turned.width(), 0.5f);
        for (int i = 0; i < 3; i++) {
            click(R.id.rotate_image);
            previewRect();
        }
        // Four quarter turns must land exactly back on the starting rectangle, because RectF
        // equality has no tolerance.
        assertEquals(before, previewRect());
    }

    @Test
    public void rotateSnapsAnOddAngleToTheNextQuarter() throws Exception {
        open();
        RotateModel rotate = editView.getMatrixImagingModel().getRotateModel();
        // Starting from 30 degrees, one click must give 90, the next quarter, not 30 + 90 = 120.
        rotate.setRotate(30);
        click(R.id.rotate_image);
        assertEquals(90f, rotate.getDegree(), 0f);
    }

    @Test
    public void fitsScaleTheImageToTheView() throws Exception {
        open();
        float w = editView.getViewRect().width();
        float h = editView.getViewRect().height();
        click(R.id.adjust_vertical_image);
        assertEquals(h, previewRect().height(), 0.5f);
        click(R.id.adjust_horizontal_image);
        assertEquals(w, previewRect().width(), 0.5f);
        click(R.id.adjust_center_image);
        RectF center = previewRect();
        // The centred fit scales to 80 % of the fit of the whole image. For a 480x800 view,
        // min(2.4, 8) × 0.8 × 200 = 384 pixels wide.
        assertEquals(Math.min(w / 200f, h / 100f) * 0.8f * 200f, center.width(), 0.5f);
        assertEquals(w / 2, center.centerX(), 0.5f);
        assertEquals(h / 2, center.centerY(), 0.5f);
    }

    @Test
    public void dragMovesTheImage() throws Exception {
        open();
        RectF before = previewRect();
        long t = SystemClock.uptimeMillis();
        // Dragging the finger from (100, 100) to (130, 120) must move the image by (30, 20).
        editView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        editView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 120, 0));
        editView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 120, 0));
        RectF after = previewRect();
        assertEquals(before.left + 30, after.left, 0.5f);
        assertEquals(before.top + 20, after.top, 0.5f);
    }

    @Test
    public void cropCyclesAspectsDisablesToolsAndCropsSquare() throws Exception {
        open();
        click(R.id.crop_image);
        assertFalse(activity.findViewById(R.id.rotate_image).isEnabled());
        assertFalse(((FooterView) activity.findViewById(R.id.footer)).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crop).getVisibility());
        ImageView aspect = (ImageView) activity.findViewById(R.id.crop_aspect);
        CropCommand.Mode[] modes = CropCommand.Mode.values();
        // Tap i must show the icon of modes[i % n], so the last tap wraps around to modes[0]. This
        // also checks that the cycle starts at modes[0].
        for (int i = 1; i <= modes.length; i++) {
            tap(R.id.crop_aspect);
            assertEquals(modes[i % modes.length].getIconId(), shadowOf(aspect.getDrawable()).getCreatedFromResId());
        }
        // Keeps cycling until the square aspect is selected, whatever position it holds in the
        // mode order.
        while (shadowOf(aspect.getDrawable()).getCreatedFromResId() != CropCommand.Mode.Fixed_1_1.getIconId()) {
            tap(R.id.crop_aspect);
        }
        // Hands the activity and a path under target/ to Start.screenshot.
        Start.screenshot(activity, new File("target/crop-screen.png"));
        tap(R.id.crop_execute);
        assertTrue(activity.findViewById(R.id.rotate_image).isEnabled());
        // A square crop gives a preview whose pixel width and height agree to within 1.
        assertEquals(editView.getPreviewImageSize().width, editView.getPreviewImageSize().height, 1);
        RectF cropped = previewRect();
        assertEquals(editView.getViewRect().centerX(), cropped.centerX(), 0.5f);
        assertEquals(editView.getViewRect().centerY(), cropped.centerY(), 0.5f);
    }

    @Test
    public void aFooterBuiltInCodeTakesListenersAndSwitchesLayout() {
        // Built from a context alone, with no layout attributes, to show the footer still creates
        // its buttons and accepts listeners.
        FooterView footer = new FooterView(RuntimeEnvironment.getApplication());
        final boolean[] clicked = new boolean[1];
        footer.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        footer.findViewById(R.id.footer_positive).performClick();
        assertTrue(clicked[0]);
        footer.setThreeButton(true);
        assertEquals(R.id.footer_left, footer.getThreeButtonId(0));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_three_button_container).getVisibility());
    }

    @Test
    public void buttonsSharingABackgroundKeepTheirOwnTint() {
        // Both buttons are built from the same attribute set and so share one background resource.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/list_active_item_bg")
                .addAttribute(R.attr.activatedColorBackground, "#FFFFEB3B")
                .build();
        StateButton one = new StateButton(RuntimeEnvironment.getApplication(), attrs);
        StateButton two = new StateButton(RuntimeEnvironment.getApplication(), attrs);
        // Only the first button is activated. The second must keep a transparent (0) tint, which
        // shows that activating one does not retint a drawable the other shares.
        two.refreshDrawableState();
        one.setActivated(true);
        assertEquals(new PorterDuffColorFilter(0xFFFFEB3B, PorterDuff.Mode.SRC_ATOP), one.getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP), two.getBackground().getColorFilter());
    }

    @Test
    public void resetBringsBackTheOriginal() throws Exception {
        open();
        RectF original = previewRect();
        click(R.id.rotate_image);
        click(R.id.crop_image);
        // A single tap moves the crop aspect from its first mode to the next before executing.
        tap(R.id.crop_aspect);
        tap(R.id.crop_execute);
        previewRect();
        // The footer's negative button acts as reset: the width returns to 200, the rotation to 0
        // and the place to the original.
        click(R.id.footer_negative);
        assertEquals(200, editView.getPreviewImageSize().width);
        assertEquals(0f, editView.getMatrixImagingModel().getRotateModel().getDegree(), 0f);
        assertEquals(original, previewRect());
    }

    @Test
    public void nextSavesThePreviewAndOpensTheFrameScreen() throws Exception {
        open();
        click(R.id.adjust_vertical_image);
        RectF shown = previewRect();
        click(R.id.footer_positive);
        // SaveShareTest.awaitStarted waits for the activity to start its next screen, since saving
        // comes first.
        Intent started = SaveShareTest.awaitStarted(activity);
        assertEquals(FrameActivity.class.getName(), started.getComponent().getClassName());
        File file = new File(started.getStringExtra("FrameActivity.EXTRA_STRING_FILE"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The extra keys are matched exactly as the frame screen writes them.
        int[] size = started.getIntArrayExtra("FrameActivity.EXTRA_INT_ARRAY_PREVIEW_SIZE");
        assertEquals(editView.getWidth(), size[0]);
        Matrix matrix = new Matrix();
        matrix.setValues(started.getFloatArrayExtra("FrameActivity.EXTRA_FLOAT_ARRAY_IMAGE_MATRIX"));
        RectF placed = new RectF(0, 0, saved.getWidth(), saved.getHeight());
        // The matrix carries the saved bitmap's bounds onto the screen, so the result is where the
        // frame screen will draw it.
        matrix.mapRect(placed);
        RectF visible = new RectF(shown);
        // When the fitted image is wider than the view, as a 2:1 image fitted to a taller view is,
        // only its on-screen part is saved. The clipped rectangle is what the mapped bounds must
        // match within 1 pixel.
        visible.intersect(0, 0, editView.getWidth(), editView.getHeight());
        assertEquals(visible.left, placed.left, 1f);
        assertEquals(visible.top, placed.top, 1f);
        assertEquals(visible.width(), placed.width(), 1f);
        assertEquals(visible.height(), placed.height(), 1f);
    }
}
