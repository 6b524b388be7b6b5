/*
 * Tests the two ways into the edit screen from the main menu, taking a photo and picking one from
 * the camera roll, and how the edit screen deals with EXIF rotation and with files it cannot load.
 * Each menu test clicks a button, takes the intent the menu started for a result, answers it with
 * receiveResult, and builds EditActivity from the next intent the menu started, then checks the
 * image size and pixels in its EditView. Tests that go through the media store first install
 * MediaStoreProvider under the "media" authority. SaveShareTest also uses writeImage.
 */
package com.fenrevo.wunderroom;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrevo.wunderroom.host.MediaStoreProvider;
import com.fenrevo.wunderroom.host.Start;
import com.fenrevo.wunderroom.view.EditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Photo in: take a photo or pick one, and the edit screen opens on it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoInTest {

    /**
     * Creates the parent folder before writing; quality 100 still leaves JPEG lossy, which is why
     * the colour checks allow a tolerance.
     */
    static void writeImage(File file, int width, int height, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
    }

    static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.packIntent(new Intent())).setup().get();
    }

    /** Opens the edit screen the menu asked for. */
    static EditActivity openEdit(Activity from) {
        // Takes the menu's next started intent, which must point to EditActivity, and starts the
        // edit screen from that same intent, extras included.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditActivity.class, started).setup().get();
    }

    /**
     * Each channel may be off by 8, which allows for JPEG compression.
     */
    static void assertRed(int pixel) {
        assertEquals(255, Color.red(pixel), 8);
        assertEquals(0, Color.green(pixel), 8);
        assertEquals(0, Color.blue(pixel), 8);
    }

    @Test
    public void takePhotoOpensTheCameraPictureForEditing() throws Exception {
        // Without the provider, the output uri the menu creates for the camera could not be
        // opened.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity menu = menu();
        menu.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Acts as the camera app: it writes a 400x300 red JPEG into the uri the menu asked for.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        OutputStream out = menu.getContentResolver().openOutputStream(output);
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The result carries no data, so the menu must take the picture from the output uri it
        // handed out.
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, null);

        EditActivity edit = openEdit(menu);
        EditView editView = (EditView) edit.findViewById(R.id.canvas);
        assertEquals(400, editView.getPreviewImageSize().width);
        assertEquals(300, editView.getPreviewImageSize().height);
        // Samples the centre of the 400x300 picture.
        assertRed(editView.getForegroundImage().getPixel(200, 150));
        Start.screenshot(edit, new File("target/edit-screen.png"));
    }

    @Test
    public void cameraRollOpensThePickedImage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Writes a 100x200 PNG and adds it to the media store with its path, type and zero
        // orientation; the uri returned is what the picker will answer.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writeImage(picture, 100, 200, Color.RED, Bitmap.CompressFormat.PNG);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        MainActivity menu = menu();
        menu.findViewById(R.id.camera_roll).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // Orientation 0 keeps the size as written: 100 wide and 200 high.
        EditView editView = (EditView) openEdit(menu).findViewById(R.id.canvas);
        assertEquals(100, editView.getPreviewImageSize().width);
        assertEquals(200, editView.getPreviewImageSize().height);
    }

    @Test
    public void aCancelledPickerStartsNothing() {
        MainActivity menu = menu();
        menu.findViewById(R.id.camera_roll).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        // A start for a result is also queued as a plain started activity; reading it here empties
        // the queue, so the final check sees only what the cancel started.
        assertEquals(Intent.ACTION_PICK, shadowOf(menu).getNextStartedActivity().getAction());
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void exifOrientationRotatesTheImage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rotated.jpg");
        writeImage(picture, 120, 60, Color.RED, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // A 90 degree EXIF turn on a 120x60 picture must be applied, so width and height swap to
        // 60x120.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent intent = EditActivity.packIntent(new Intent(), Uri.fromFile(picture));
        EditView editView = (EditView) Robolectric.buildActivity(EditActivity.class, intent).setup().get().findViewById(R.id.canvas);
        assertEquals(60, editView.getPreviewImageSize().width);
        assertEquals(120, editView.getPreviewImageSize().height);
    }

    @Test
    public void anUnreadableImageIsToldAndNextStays() throws InterruptedException {
        // A path that does not exist makes the load fail at once, and the failure is shown in a
        // toast.
        Intent intent = EditActivity.packIntent(new Intent(), Uri.fromFile(new File("/nonexistent.jpg")));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals(edit.getString(R.string.format_load_error), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.footer_positive).performClick();
        // Next shows a progress dialog while it works; this polls up to 200 rounds of 20 ms, about
        // 4 s, until the dialog field is cleared.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(edit, "progressDialog") != null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(ReflectionHelpers.getField(edit, "progressDialog"));
        // With no loaded image, Next must end without opening another screen.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void aFileThatIsNoImageIsTold() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The file is named .jpg but holds plain text, so the name alone does not make it load.
        out.write("not an image".getBytes("UTF-8"));
        out.close();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, EditActivity.packIntent(new Intent(), Uri.fromFile(file))).setup().get();
        assertEquals(edit.getString(R.string.format_load_error), ShadowToast.getTextOfLatestToast());
    }
}
