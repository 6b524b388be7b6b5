/*
 * Keeps a full-size source bitmap loaded from a content Uri and shows a smaller, mirrored preview
 * of it as the WorkspaceView foreground, placed by a matrix from the matrix imaging model.
 * updatePreview builds the preview when getForegroundImage returns null; it runs after each load
 * and before each foreground draw. resetPreview and invalidatePreview call destroyForegroundImage
 * so that the next draw rebuilds the preview. crop cuts the source by a rectangle given in preview
 * pixels after baking the mirror into it. savePreviewBitmap renders the mirrored, transformed
 * source into a PNG bounded by FINAL_IMAGE_SIZE.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;

import com.fenrevo.wunderroom.App;
import com.fenrevo.wunderroom.model.MatrixImagingModel;
import com.fenrevo.wunderroom.model.MirrorModel;
import com.fenrevo.wunderroom.model.Model;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import jp.co.velvirix.util.BitmapUtil;
import jp.co.velvirix.util.Logger;

public class EditView extends WorkspaceView {

    private static final String TAG = EditView.class.getSimpleName();
    private final MirrorModel mirrorModel = new MirrorModel();
    /**
     * Field initializers run after the WorkspaceView constructor, so getMatrixImagingModel is
     * already usable here. resetPreview(true) resets both models together.
     */
    private final List<Model> models = Arrays.asList(mirrorModel, getMatrixImagingModel());

    /**
     * This is the source as returned by loadContent with LOAD_IMAGE_SIZE bounds. setImage replaces
     * it and recycles the old one, and crop replaces it with a cut region.
     */
    private Bitmap orgForegroundImage;
    /**
     * This is the last loaded Uri, which reset and invalidate use to load the source again.
     */
    private Uri imageUri;

    public EditView(Context context) {
        super(context);
        initialize();
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public MirrorModel getMirrorModel() {
        return mirrorModel;
    }

    /**
     * Returns 0x0 when there is no source, the current preview's size when a preview exists, and
     * otherwise the source fitted with its aspect kept.
     */
    public BitmapUtil.Size getPreviewImageSize() {
        final BitmapUtil.Size size;
        if (orgForegroundImage == null) {
            size = new BitmapUtil.Size(0, 0);
        } else {
            final Bitmap previewImage = getForegroundImage();
            if (previewImage != null) {
                size = new BitmapUtil.Size(previewImage.getWidth(), previewImage.getHeight());
            } else {
                final float ratio = (float) orgForegroundImage.getWidth() / orgForegroundImage.getHeight();
                final int width, height;
                // Portrait images are limited by height and the rest by width. For a 2000x1000
                // source the ratio is 2, so width is min(2000, PREVIEW_IMAGE_SIZE) and height is
                // half of that, truncated.
                if (ratio < 1) {
                    height = Math.min(orgForegroundImage.getHeight(), PREVIEW_IMAGE_SIZE);
                    width = (int) (height * ratio);
                } else {
                    width = Math.min(orgForegroundImage.getWidth(), PREVIEW_IMAGE_SIZE);
                    height = (int) (width / ratio);
                }
                size = new BitmapUtil.Size(width, height);
            }
        }
        return size;
    }

    /**
     * The result is in view coordinates. With no source, the matrix is not applied and a 0x0
     * rectangle at the origin comes back.
     */
    public RectF getPreviewImageRect() {
        final BitmapUtil.Size size = getPreviewImageSize();
        final RectF rect;
        if (orgForegroundImage == null) {
            rect = new RectF(0, 0, size.width, size.height);
        } else {
            rect = new RectF(0, 0, size.width, size.height);
            getPreviewImageMatrix().mapRect(rect);
        }
        return rect;
    }

    /**
     * This is the inverse of previewImageRectToViewRect. If the matrix cannot be inverted, inv
     * stays the identity and the rectangle comes back unchanged. mapRect returns the bounding box,
     * so a rotated matrix gives a larger axis-aligned rectangle.
     */
    public RectF viewRectToPreviewImageRect(final RectF rcView) {

        final RectF rect = new RectF(rcView);
        final Matrix inv = new Matrix();
        getPreviewImageMatrix().invert(inv);
        inv.mapRect(rect);

        return rect;
    }

    public RectF previewImageRectToViewRect(final RectF rcImage) {

        final RectF rect = new RectF(rcImage);
        getPreviewImageMatrix().mapRect(rect);

        return rect;
    }

    /**
     * A null bitmap leaves m as the identity; otherwise the matrix imaging model writes its
     * transform for that bitmap into m.
     */
    private Matrix getImageMatrix(final Bitmap image) {
        final Matrix m = new Matrix();
        final MatrixImagingModel imageModel = getMatrixImagingModel();
        if (image != null) {
            imageModel.apply(image, null, m, null, false);
        }
        return m;
    }

    /**
     * This follows the current preview, so it is the identity until a preview has been built.
     */
    public Matrix getPreviewImageMatrix() {
        final Bitmap previewImage = getForegroundImage();
        return getImageMatrix(previewImage);
    }

    private void initialize() {

        setTouchActionEnabled(true);
    }

    private void setImage(final Bitmap image, final boolean resetPreview) {
        final Bitmap old = orgForegroundImage;
        final MatrixImagingModel imageModel = getMatrixImagingModel();
        // Passing the bitmap already installed skips recycling, which would otherwise destroy the
        // image just set.
        if (old != image) {
            orgForegroundImage = image;
            if (old != null) {
                old.recycle();
                System.gc();
            }
        }
        // This divides by the source size, so orgForegroundImage must be non-null here even when a
        // null image is passed in. A 1000x500 image gives a min scale of 0.1.
        final float scaleLimit = Math.min(100f / orgForegroundImage.getWidth(), 100f / orgForegroundImage.getHeight());
        // At this minimum scale the longer side of the source spans 100 pixels.
        imageModel.getScaleModel().setScaleLimit(scaleLimit, 50f);
        // With false, the mirror and matrix models keep their state; crop and invalidate's reload
        // rely on that.
        resetPreview(resetPreview);
        invalidate();
    }

    @Override
    public void invalidate() {
        // Reload the source image when it is missing or has been recycled
        if (orgForegroundImage == null || orgForegroundImage.isRecycled()) {
            try {
                loadImage(imageUri, false);
            } catch (FileNotFoundException e) {
                // invalidate cannot throw a checked exception, so a missing file is wrapped. With
                // a null imageUri, loadImage does nothing and the source stays missing.
                throw new RuntimeException(e);
            }
        }
        super.invalidate();
    }

    public void loadImage(final Uri uri) throws FileNotFoundException {
        loadImage(uri, true);
    }

    /**
     * A null uri is ignored. The Uri is stored before setImage, so the invalidate that setImage
     * triggers already sees it.
     */
    public void loadImage(final Uri uri, final boolean resetPreview) throws FileNotFoundException {
        if (uri != null) {
            final Bitmap image = BitmapUtil.loadContent(getContext(), uri, LOAD_IMAGE_SIZE, LOAD_IMAGE_SIZE);
            imageUri = uri;
            setImage(image, resetPreview);
            updatePreview();
        }
    }

    /**
     * Loads the stored Uri again with every model reset, between lockInvalidate and
     * unlockInvalidate. The finally block makes sure the unlock runs even when loading throws.
     */
    public void reset() throws FileNotFoundException {
        try {
            lockInvalidate();
            loadImage(imageUri);
        } finally {
            unlockInvalidate();
        }
    }

    private void resetPreview(final boolean allReset) {
        if (allReset) {
            for (final Model m : models) {
                m.reset();
            }
        }
        // This runs in both cases, so the next updatePreview rebuilds the preview from the source.
        destroyForegroundImage();
    }

    public void invalidatePreview() {
        destroyForegroundImage();
    }

    /**
     * Takes a rectangle in preview-bitmap pixels, scales it to source pixels by the width ratio
     * and clamps it to the source. If the result is non-empty, it replaces the source with that
     * region. It returns the clamped rectangle back in preview pixels, or null when the clamped
     * area is empty. Both the preview and the source must exist.
     */
    public RectF crop(final RectF rcCrop) {
        final Bitmap preview = getForegroundImage();
        RectF rcImage = null;
        final RectF rcPreview = new RectF(rcCrop);
        // A 2000-wide source with a 500-wide preview gives 4, so a preview left of 10.2 becomes
        // 40.8 and rounds to 41.
        final float scalePreview2Image = (float) orgForegroundImage.getWidth() / preview.getWidth();
        rcPreview.left *= scalePreview2Image;
        rcPreview.top *= scalePreview2Image;
        rcPreview.right *= scalePreview2Image;
        rcPreview.bottom *= scalePreview2Image;

        final int x1 = Math.max(0, Math.round(rcPreview.left));
        final int y1 = Math.max(0, Math.round(rcPreview.top));
        final int x2 = Math.min(orgForegroundImage.getWidth(), Math.round(rcPreview.right));
        final int y2 = Math.min(orgForegroundImage.getHeight(), Math.round(rcPreview.bottom));

        Logger.d(TAG, "crop (preview)  = [%s]", rcCrop.toString());
        Logger.d(TAG, "crop (image)  = [%s]", rcPreview.toString());
        Logger.d(TAG, "crop (image-size)  = [width = [%d], height = [%d]]", orgForegroundImage.getWidth(), orgForegroundImage.getHeight());
        Logger.d(TAG, "crop (align) = [left = [%d], top = [%d], right = [%d], bottom = [%d]]", x1, y1, x2, y2);

        if (x2 > x1 && y2 > y1) {
            final Matrix m = new Matrix();
            // The mirror is drawn into the source itself, so the source must be mutable for new
            // Canvas. Resetting the mirror afterwards keeps it from being applied a second time to
            // the cropped result.
            mirrorModel.apply(orgForegroundImage, new Canvas(orgForegroundImage), m, getPaint(), true);
            mirrorModel.reset();
            final Bitmap image = Bitmap.createBitmap(orgForegroundImage, x1, y1, x2 - x1, y2 - y1);
            // Passing false keeps the matrix model's state while the preview is rebuilt from the
            // cropped source.
            setImage(image, false);
            // The integer bounds are divided by the same ratio, so after rounding and clamping the
            // result can differ slightly from rcCrop.
            rcImage = new RectF(x1 / scalePreview2Image, y1 / scalePreview2Image, x2 / scalePreview2Image, y2 / scalePreview2Image);
        }
        return rcImage;
    }

    /**
     * Draws a mirrored copy of the source, through its image matrix, into a new bitmap covering
     * the part of the preview visible in the view. The output is scaled so that the view width
     * maps to FINAL_IMAGE_SIZE and is saved as a PNG. It returns a matrix that maps saved-image
     * pixels back to view coordinates.
     */
    public Matrix savePreviewBitmap(File file) throws FileNotFoundException {
        final Bitmap preview = getForegroundImage();
        final Matrix mPreview2Image = new Matrix();

        // The copy is a mutable ARGB_8888 bitmap, so the mirror can be baked in without touching
        // the source.
        final Bitmap mirroredImage = orgForegroundImage.copy(Bitmap.Config.ARGB_8888, true);
        final float scalePreviewToImage = (float) preview.getWidth() / mirroredImage.getWidth();
        Logger.d(TAG, "(save) scalePreviewToImage = [%f]", scalePreviewToImage);

        final Matrix m = new Matrix();
        mirrorModel.apply(mirroredImage, new Canvas(mirroredImage), m, getPaint(), true);

        final Matrix imageMatrix = getImageMatrix(mirroredImage);
        final RectF previewImageRect = getPreviewImageRect();
        final RectF rcImage = new RectF(0, 0, mirroredImage.getWidth(), mirroredImage.getHeight());
        final float scalePreview2Image = (float) FINAL_IMAGE_SIZE / getWidth();
        // The view-to-output scale is multiplied by the preview-to-source width ratio, for example
        // 0.25 for a 500-wide preview of a 2000-wide source.
        final float scale = (float) FINAL_IMAGE_SIZE / getWidth() * scalePreviewToImage;
        imageMatrix.mapRect(rcImage);

        final RectF previewRect = previewImageRectToViewRect(previewImageRect);

        Logger.d(TAG, "(save) imageRect:[%s]", rcImage);
        Logger.d(TAG, "(save) previewImageRect:[%s]", previewImageRect);
        Logger.d(TAG, "(save) previewRect:[%s]", previewRect);
        // This is the preview's width clipped to 0..getWidth(). A preview spanning -100..900 in a
        // 1080-wide view gives 1000.
        final float rectWidth = Math.min(getWidth(), previewImageRect.right) - Math.max(previewImageRect.left, 0);
        final float rectHeight = Math.min(getHeight(), previewImageRect.bottom) - Math.max(previewImageRect.top, 0);

        // Each side is capped at FINAL_IMAGE_SIZE. A clipped size of 0 or less makes createBitmap
        // throw.
        final int width = Math.min(Math.round(rectWidth * scalePreview2Image), FINAL_IMAGE_SIZE);
        final int height = Math.min(Math.round(rectHeight * scalePreview2Image), FINAL_IMAGE_SIZE);


        Logger.d(TAG, "(save) imageSize = [%d, %d]", width, height);
        final Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(newImage);
        // The offset is negative when the preview starts left of or above the view, so the
        // off-screen part falls outside the output bitmap.
        final float left = Math.min(0, previewImageRect.left) * scalePreview2Image;
        final float top = Math.min(0, previewImageRect.top) * scalePreview2Image;

        // Moves the mapped image's top-left corner to the origin before the canvas offset and
        // scale apply.
        imageMatrix.postTranslate(-rcImage.left, -rcImage.top);
        canvas.translate(left, top);

        // This runs the other way from the drawing: output pixels are scaled back to view units
        // and then offset by the clipped preview origin.
        mPreview2Image.postScale(1f / scalePreview2Image, 1f / scalePreview2Image, 0, 0);
        mPreview2Image.postTranslate(Math.max(0, previewImageRect.left), Math.max(0, previewImageRect.top));

        Logger.d(TAG, "(save) image to canvas scale:[%f]", scale);

        canvas.scale(scale, scale, 0, 0);
        canvas.drawBitmap(mirroredImage, imageMatrix, getPaint());

        BitmapUtil.saveImage(getContext(), newImage, file, Bitmap.CompressFormat.PNG);

        newImage.recycle();
        mirroredImage.recycle();
        System.gc();

        return mPreview2Image;
    }

    /**
     * Draws a circle of radius 50 at the point in the given color. The paint color is restored
     * afterwards, but the stroke width stays at 100.
     */
    private void debugDrawPoint(final Canvas canvas, final PointF point, final int color) {
        if (point != null) {
            final Paint paint = getPaint();
            final int tmpColor = paint.getColor();
            paint.setStrokeWidth(100f);
            paint.setColor(color);
            canvas.drawCircle(point.x, point.y, 50f, paint);
            paint.setColor(tmpColor);
        }
    }

    /**
     * Overlays the preview at half alpha, rotated about its centre by App's debug angle, and then
     * draws the two debug points. A preview must exist.
     */
    private void debugDrawInfo(final Canvas canvas) {
        final Paint paint = getPaint();
        final int tmpAlpha = paint.getAlpha();
        final Matrix m = new Matrix();
        paint.setAlpha(128);
        final Bitmap image = getForegroundImage();
        m.postRotate(App.debugGetRotate(), image.getWidth() / 2f, image.getHeight() / 2f);
        canvas.drawBitmap(image, m, paint);
        paint.setAlpha(tmpAlpha);

        debugDrawPoint(canvas, App.debugGetPoint(0), 0xAAFF0000);
        debugDrawPoint(canvas, App.debugGetPoint(1), 0xFFFFFF00);
    }

    /**
     * Refreshes the preview before each foreground draw, so a destroyed preview is rebuilt here.
     */
    @Override
    protected void drawForeground(final Canvas canvas, final Rect contentRect) {
        updatePreview();
        super.drawForeground(canvas, contentRect);
    }

    /**
     * Does nothing when there is no source. A missing preview is made by an unfiltered scale of
     * the source to getPreviewImageSize, with the mirror baked in. The foreground matrix is set
     * again on every call, even when the preview is reused.
     */
    private void updatePreview() {
        Bitmap preview = getForegroundImage();
        if (orgForegroundImage != null) {
            if (preview == null) {
                final BitmapUtil.Size imageSize = getPreviewImageSize();
                preview = Bitmap.createScaledBitmap(orgForegroundImage, imageSize.width, imageSize.height, false);
                mirrorModel.apply(preview, new Canvas(preview), new Matrix(), getPaint(), true);
                setForegroundImage(preview);
            }
            final Matrix matrix = getPreviewImageMatrix();
            setForegroundMatrix(matrix);
        }
    }
}
