/*
 * Sets up the application process and hands out file locations and debug state to the rest of the
 * app. On creation it prepares the video recorder library and clears the OBB root. Output files go
 * in a package-named folder under external storage, and their parent directories are made on each
 * request. Movie and final image files get time-stamped names, while preview, temporary movie and
 * camera files reuse fixed names. Asset lookups resolve under a root set by setObbRoot, and debug
 * builds keep a static store of points and a rotation.
 */
package com.fenrevo.wunderroom;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Environment;

import com.googlecode.javacv.FrameRecorder;
import com.fenrevo.wunderroom.exception.ObbNotMountedException;

import java.io.File;
import java.util.Calendar;

public class App extends Application {
    /* デバッグ時のみtrueにする */
    public static final boolean IS_DEBUG = BuildConfig.DEBUG && true;

    public static final int DBG_DP_SCALE_PIVOT_IMAGE = 0;
    public static final int DBG_DP_SCALE_PIVOT_CANVAS = 1;

    private File obbRoot;

    public static final int RESOURCE_DENSITY = 480;

    public static final float INITIAL_STAMP_SCALE = 0.3f;

    /**
     * Read once, when the class loads, so later storage changes are not picked up.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().toString();

    @Override
    public void onCreate() {
        super.onCreate();
        FrameRecorder.init();
        // Starting with no root makes getObbFile redirect to MainActivity until setObbRoot has
        // been called.
        obbRoot = null;
    }

    /* processed preview file */
    public static final String PREVIEW_IMAGE_FILENAME = "__preview.png";

    /**
     * Each call runs mkdirs on the parent folder, so callers can write to the returned file at
     * once; the file itself is not created.
     */
    private File makeDirectory(String filename) {
        File file = new File(BASE_DIR + "/com.fenrevo.wunderroom", filename);
        file.getParentFile().mkdirs();
        return file;
    }

    public File getPreviewImageFile() {
        return makeDirectory(PREVIEW_IMAGE_FILENAME);
    }

    private String getFilename(String ext) {
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so the month is shifted to 1..12 before it is zero-padded to
        // two digits.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int sec = calendar.get(Calendar.SECOND);
        final int millis = calendar.get(Calendar.MILLISECOND);

        // Fields are zero-padded to fixed widths (year 4, milliseconds 3, the rest 2), so names of
        // files made in the same millisecond clash.
        return String.format(
                "sampleapp_%04d%02d%02d_%02d%02d%02d%03d.%s", year, month, day, hour, minute, sec, millis, ext);
    }

    public static final String MOVIE_EXTENSION = "mp4";

    /* 本番用 */
    public File getMovieFile() {
        // A new time-stamped name on every call, so two calls give two different files unless they
        // fall in the same millisecond.
        return makeDirectory(getFilename(MOVIE_EXTENSION));
    }

    /* 録画用仮ファイル */
    public static final String TEMP_MOVIE_FILENAME = "__movie." + MOVIE_EXTENSION;
    public File getMovieFileTemp() {
        return makeDirectory(TEMP_MOVIE_FILENAME);
    }

    public static final String FINAL_IMAGE_FILENAME = "__final.png";
    public File getFinalImageFile() {
        return makeDirectory(getFilename("jpg"));
    }

    public static final String CAMERA_IMAGE_FILENAME = "__camera.jpg";
    public File getCameraImageFile() {
        return makeDirectory(CAMERA_IMAGE_FILENAME);
    }


    public static final String ORIGINAL_IMAGE_FILENAME = "__raw.png";

    public static final String FILTER_DIRECTORY = "filter";

    /**
     *
     * @param context
     * @param path
     * @return Obbファイル
     */
    public File getObbFile(Context context, String path) throws ObbNotMountedException {
        // With no root set, this starts MainActivity with the flag passed to packIntent and then
        // throws; BaseActivity.onCreate catches the exception and finishes the calling screen.
        if (obbRoot == null) {
            Intent intent = MainActivity.packIntent(new Intent(this, MainActivity.class), true);
            context.startActivity(intent);
            /* マウントされていない */
            throw new ObbNotMountedException();
        } else {
            // Paths are resolved under the res folder of the mounted root.
            return new File(obbRoot, "res/" + path);
        }
    }

    public File getObbFile(Context context, String dir, String path) throws ObbNotMountedException {
        // Joins dir and path with a slash; dir "filter" and "a.png" give res/filter/a.png.
        return getObbFile(context, dir + '/' + path);
    }

    public void setObbRoot(String path) {
        obbRoot = new File(path);
    }


    private static class DebugInfo {
        public final PointF[] drawPoint;
        public float rotate;

        public DebugInfo() {
            // Holds at most 32 points; the setters and getters ignore any index at or above that.
            drawPoint = new PointF[32];
            rotate = 0;
        }
    }

    private static DebugInfo debugInfo = null;
    /**
     * Creates the shared instance lazily on first use, and only in debug builds.
     */
    private static DebugInfo debugGetDebugInfo() {
        if (IS_DEBUG) {
            if (debugInfo == null) {
                debugInfo = new DebugInfo();
            }
            return debugInfo;
        } else {
            return null;
        }
    }

    public static void debugSetPoint(PointF point, int index) {
        DebugInfo info = debugGetDebugInfo();
        if (info != null && index < info.drawPoint.length) {
            info.drawPoint[index] = point;
        }
    }

    public static void debugSetRotate(float rotate) {
        DebugInfo info = debugGetDebugInfo();
        if (info != null) {
            info.rotate = rotate;
        }
    }

    public static float debugGetRotate() {
        DebugInfo info = debugGetDebugInfo();
        return info == null ? 0 : info.rotate;
    }

    public static PointF debugGetPoint(int index) {
        DebugInfo info = debugGetDebugInfo();
        if (info != null && info.drawPoint.length > index) {
            return info.drawPoint[index];
        } else {
            return null;
        }
    }
}
