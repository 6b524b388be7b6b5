/*
 * Loads images from content URIs or resources at reduced size with their stored orientation
 * applied, and writes bitmaps to files, optionally scaled down first. Loading decodes twice: once
 * for bounds to pick a sample size, then for pixels. After that, getOrientation builds a rotation
 * or flip matrix from the media store or EXIF data, and loadContent redraws the bitmap upright on
 * a new canvas. MediaScanRegister asks the media scanner to index a saved file and reports the
 * content URI it receives.
 */
package jp.co.velvirix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

	/**
	 * Writes at quality 100 and creates missing parent directories; the bitmap is left for the
	 * caller to recycle.
	 */
	public static void saveImage(Context context, Bitmap bmp, File file, Bitmap.CompressFormat format) throws FileNotFoundException {
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		bmp.compress(format, 100, fos);
		StreamUtil.close(fos);
	}

    /**
     * Mutable width and height pair, used for both image sizes and target sizes.
     */
    public static class Size {
        public int width;
        public int height;

        public Size() { }
        public Size(int width, int height) {
            this.width  = width;
            this.height = height;
        }
    }

    /**
     * Keeps the source aspect ratio and never enlarges: portrait images are limited by the target
     * height, all others by the target width alone. Example: 4000×2000 into 1080×1080 has aspect
     * 2, giving width 1080 and height 540; 2000×4000 has aspect 0.5, giving height 1080 and width
     * 540.
     */
    private static Size adjustSize(Size from, Size to) {
        float aspect = (float)from.width / from.height;

        int height;
        int width;
        if ( aspect < 1 ) {
            height = Math.min(from.height, to.height);
            // The width is truncated, so a product just below a whole number loses a pixel.
            width  = (int)(height * aspect);
        }
        else {
            width  = Math.min(from.width, to.width);
            height = (int)(width / aspect);
        }
        return new Size(width, height);
    }

    /**
     * Shrinks bmp with adjustSize to fit within width and height, scales it without filtering,
     * then saves the result.
     */
    public static void saveImage(Context context, Bitmap bmp, int width, int height, File file, Bitmap.CompressFormat format) throws FileNotFoundException {
        Size adjustSize = adjustSize(new Size(bmp.getWidth(), bmp.getHeight()),
                                    new Size(width, height));
        Bitmap newBmp = Bitmap.createScaledBitmap(bmp, adjustSize.width, adjustSize.height, false);

        saveImage(context, newBmp, file, format);
        // Only the scaled copy is recycled; the caller still owns bmp, which createScaledBitmap
        // returns itself when it already fits.
        if (newBmp != bmp) {
            newBmp.recycle();
        }
    }

    /**
     * Builds a matrix that turns decoded pixels upright according to the EXIF orientation tag.
     * Rotations pivot on the image centre, while flips scale about the origin and so move the
     * image into negative coordinates; loadContent shifts the mapped bounds back to the origin. A
     * missing or unrecognised tag yields the identity matrix.
     */
    public static Matrix getOrientationFromExif(Context context, String file, Size imageSize) throws IOException {
        Logger.d(TAG, "getOrientationFromExif:[%s]", file);
        ExifInterface exif = new ExifInterface(file);

        Matrix matrix = new Matrix();
        int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        switch ( rotate ) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90, imageSize.width/2.0f, imageSize.height/2.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180, imageSize.width/2.0f, imageSize.height/2.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // Rotating by −90 degrees is the same turn as 270 degrees clockwise.
                matrix.postRotate(-90, imageSize.width/2.0f, imageSize.height/2.0f);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90, imageSize.width/2.0f, imageSize.height/2.0f);
                // Transpose and transverse are a rotation followed by a horizontal flip.
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90, imageSize.width/2.0f, imageSize.height/2.0f);
                matrix.postScale(-1, 1);
                break;

        }
        return matrix;
    }

    /**
     * Reads the media store orientation column, which holds degrees, and the file path. With no
     * row, no path or a zero angle, it falls back to reading EXIF data from the file path. Any
     * failure while reading EXIF is logged and yields the identity matrix.
     */
    public static Matrix getOrientation(Context context, Uri image, Size imageSize) {
        String source = null;

        String[] projection = new String[]{ MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATA };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(image, projection, null, null, null);
        int rotate = 0;
        try {
            if ( cursor != null ) {
                if ( cursor.moveToFirst() ) {
                    rotate = cursor.getInt(cursor.getColumnIndex(projection[0]));
                    source = cursor.getString(cursor.getColumnIndex(projection[1]));
                }
            }
            // A zero angle still consults EXIF, which can also report flips and transposes.
            if ( source == null || rotate == 0 ) {
                try {
                    if ( source == null ) {
                        String scheme = image.getScheme();
                        // A URI with a scheme other than file and no DATA path cannot be opened as
                        // a file here, so the image is treated as upright.
                        if (scheme != null && !scheme.toLowerCase().equals("file")) {
                            return new Matrix();
                        }
                        source = image.getPath();
                    }
                    return getOrientationFromExif(context, source, imageSize);
                }
                catch ( Exception ex ) {
                    Logger.e(TAG, ex, "cannot get exif data:[%s][%s]", image, source);
                }

                return new Matrix();
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate, imageSize.width/2.0f, imageSize.height/2.0f);
            return matrix;
        }
        finally {
            // Runs on every return path, including the early returns inside the try.
            if ( cursor != null ) cursor.close();
        }
    }

    /**
     * コンテンツを読み込む
     */
    public static Bitmap loadContent(Context context, int resource, int width, int height) throws FileNotFoundException {
        Logger.d(TAG, "(loadContent(Res)) resourceId = [%d]", resource);

        Resources res = context.getResources();
        // Builds an android.resource URI from the package, type and entry names, so resources load
        // through the same ContentResolver path as other content.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + res.getResourcePackageName(resource)
                + '/' + res.getResourceTypeName(resource)
                + '/' + res.getResourceEntryName(resource) );
        return loadContent(context, uri, width, height);
    }

        /**
        * コンテンツを読み込む
        * @param width    読み込みサイズ
        * @param height	読み込みサイズ
        */
    public static Bitmap loadContent(Context context, Uri uri, int width, int height) throws FileNotFoundException {
        Logger.d(TAG, "(loadContent) uri = [%s]", uri);

        ContentResolver cr = context.getContentResolver();
        // One option set only reads dimensions; the other decodes pixels into a mutable bitmap
        // without density scaling.
        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        InputStream is = cr.openInputStream(uri);

        sizeOptions.inJustDecodeBounds = true;
		sizeOptions.inScaled = false;
        // ビットマップそのものではなく、情報をロードする
        BitmapFactory.decodeStream(is, null, sizeOptions);
        StreamUtil.close(is);

        // 読み込みサイズを比較し、スケールを計算する
        float sw = (width == 0) ? 1 : (float)sizeOptions.outWidth / width;
        float sh = (height == 0) ? 1 : (float)sizeOptions.outHeight / height;
        // The larger ratio wins, so both sides are reduced together. Example: a 4000×3000 image
        // with a 2160×2160 target gives sw 1.85, sh 1.39, scale 1.85 and inSampleSize 2, which
        // decodes about 2000×1500. A zero target dimension counts as ratio 1. BitmapFactory rounds
        // sample sizes down to a power of two and treats values of 1 or less as 1, so the result
        // can stay larger than the target.
        float scale = Math.max(sw, sh);
        if (scale != 1) {
            loadOptions.inSampleSize = Math.round(scale);
        }
        loadOptions.inScaled = false;
		loadOptions.inMutable = true;

        // ちゃんとロードする
        is = cr.openInputStream(uri);
        // The stream is reopened because the bounds pass consumed the first one.
        Bitmap image = BitmapFactory.decodeStream(is, null, loadOptions);
        StreamUtil.close(is);
        // Content that cannot be decoded is reported as FileNotFoundException, the only checked
        // exception this method declares.
        if (image == null) {
            throw new FileNotFoundException("not an image: " + uri);
        }

        // The matrix is built from the sampled size, so its pivots match the decoded pixels.
        Matrix matrix = getOrientation(context, uri, new Size(image.getWidth(),image.getHeight()));
        if ( matrix.isIdentity() ) {
            Logger.d(TAG, "image size = [%d, %d]", image.getWidth(), image.getHeight());
        }
        else {
            // Maps the image bounds through the matrix and shifts them to the origin, so the
            // turned image exactly fills the new bitmap. Example: 2000×1500 rotated 90° about
            // (1000,750) maps to left 250, top −250, 1500 wide and 2000 tall; translating by
            // (−250, 250) puts it at (0,0) in a 1500×2000 bitmap.
            RectF rcfSrc = new RectF(0,0, image.getWidth(), image.getHeight());
            matrix.mapRect(rcfSrc);
            matrix.postTranslate(-rcfSrc.left, -rcfSrc.top);
            rcfSrc.offset(-rcfSrc.left, -rcfSrc.top);

            // The upright copy is always ARGB_8888 and replaces the decoded bitmap, which is
            // recycled.
            Bitmap bmp = Bitmap.createBitmap((int) rcfSrc.width(), (int) rcfSrc.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawBitmap(image, matrix, new Paint());

            image.recycle();
            image = bmp;
            Logger.d(TAG, "image size (2) = [%d, %d]", image.getWidth(), image.getHeight());
        }
        return image;
    }


    /**
     * 一時的に作成したファイル内容を、MediaProviderに登録し、メディアストアに反映させる
     *
     * 　使い方
     *          // 特定のファイルを反映させる (コンテントプロバイダーに登録する)
     *          BitmapUtil.MediaScanRegister register = new BitmapUtil.MediaScanRegister(getActivity(), path, "image/jpeg", new BitmapUtil.MediaScanRegister.OnScanCompleteListener() {
     *              @Override
     *              public void OnCompleted(BitmapUtil.MediaScanRegister register) {
     *                   Uri uri = register.getRegisteredUri();  // ContentProviderに登録されたURI
     *              }
     *          });
     */
    public static class MediaScanRegister implements MediaScannerConnection.MediaScannerConnectionClient {
        public interface OnScanCompleteListener {
            void OnCompleted(MediaScanRegister register);
        }

        private Uri registeredUri;
        private OnScanCompleteListener onScanCompleteListener;

        private MediaScannerConnection mediaScannerConnection;
        private String scanFile;
        private String mime;

        /**
         * Connecting starts the sequence: onMediaScannerConnected scans the file, then
         * onScanCompleted stores the URI, disconnects and notifies the listener.
         */
        public MediaScanRegister(Context context,
                                 String file, String mime, OnScanCompleteListener l) {
            scanFile = file;
            this.mime = mime;
            onScanCompleteListener = l;

            mediaScannerConnection = new MediaScannerConnection(context, this);
            mediaScannerConnection.connect();
        }


        @Override
        public void onMediaScannerConnected() {
            Logger.d(TAG, "onMediaScannerConnected:[%s]", scanFile);
            mediaScannerConnection.scanFile(scanFile, mime);
        }

        /**
         * Null until onScanCompleted has run; afterwards it holds whatever URI the scanner
         * reported, which is null if the scan failed.
         */
        public Uri getRegisteredUri() { return registeredUri; }
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Logger.d(TAG, "onScanCompleted:[%s]", path);
            registeredUri = uri;
            mediaScannerConnection.disconnect();
            if ( onScanCompleteListener != null ) {
                onScanCompleteListener.OnCompleted(this);
            }
        }

    }
}
