/*
 * Stand-in for the device's OBB mounting (Robolectric has none): here an OBB is a zip, and
 * mounting it unpacks it into a folder. A file that holds no zip entry cannot be mounted.
 */
package com.fenrevo.wunderroom.host;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
    private static final Map<String, String> MOUNTED = new HashMap<String, String>();

    /**
     * The key is ignored in this stub, unlike the platform's StorageManager, which uses it to
     * decrypt an encrypted OBB; here the file's entries are copied into the cache folder instead
     * of being mounted.
     */
    @Implementation
    protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obb/" + new File(rawPath).getName());
        int state;
        try {
            state = unzip(new File(rawPath), folder) ? OnObbStateChangeListener.MOUNTED : OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        } catch (IOException e) {
            state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        }
        if (state == OnObbStateChangeListener.MOUNTED) {
            MOUNTED.put(rawPath, folder.getAbsolutePath());
        }
        final int reported = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onObbStateChange(rawPath, reported);
            }
        });
        return true;
    }

    @Implementation
    protected boolean isObbMounted(String rawPath) {
        return MOUNTED.containsKey(rawPath);
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return MOUNTED.get(rawPath);
    }

    @Resetter
    public static void reset() {
        MOUNTED.clear();
    }

    /** Unpacks the zip; false when it holds no entry. */
    private static boolean unzip(File zip, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        boolean any = false;
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                any = true;
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                copy(in, new FileOutputStream(file));
            }
        } finally {
            in.close();
        }
        return any;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        out.close();
    }
}
