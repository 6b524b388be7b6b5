/*
 * Mounts an expansion OBB file through the system StorageManager, and first asks the Play
 * downloader service to fetch it when no file of the declared size sits at the expected path.
 * startAutoMount must run first, since it sets the path and key that mount reads. From there it
 * either mounts at once or connects a downloader stub, whose state and progress callbacks return
 * to this object. A completed download leads back to mount. Mount results arrive through
 * obbStateChangeListener, and every event is forwarded to the single ObbListener and dropped while
 * it is null, as it is after cancel.
 */
package jp.co.velvirix.util.obb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Mounts an expansion file (OBB) where Google Play puts it, downloading it first when it is
 * missing or incomplete, and reports the progress to its listener.
 */
public class ObbMounter implements IDownloaderClient {

    /**
     * Describes the expected expansion file: the version and main/patch flag build its file name,
     * and size is the byte length a complete file on disk must match.
     */
    public static class ObbFile {
        public final int version;
        public final boolean isMain;
        public final long size;

        public ObbFile(int version, boolean isMain, long size) {
            this.version = version;
            this.isMain = isMain;
            this.size = size;
        }
    }

    /**
     * Receives status text, download progress, the mounted directory, unmounting, download
     * failures and raw mount error states. Every call arrives on this mounter with itself as
     * sender.
     */
    public interface ObbListener {
        void onUpdateStatus(ObbMounter sender, String status);

        void onUpdateProgress(ObbMounter sender, DownloadProgressInfo progress);

        void onMount(ObbMounter sender, String mountedPath);

        void onUnmount(ObbMounter sender);

        void onError(ObbMounter sender, String last);

        void onMountError(ObbMounter sender, int error);
    }

    private final Context context;
    private final int iconRes;
    private final StorageManager storageManager;
    /**
     * Null means events are dropped. cancel sets it back to null.
     */
    private ObbListener listener;
    /**
     * Only set while a download is in progress, so cancel has something to disconnect.
     */
    private IStub downloaderStub;
    /**
     * Set by startAutoMount and read by mount, both directly and after a download completes.
     */
    private File obbPath;
    private String key;

    public ObbMounter(Context context, int iconRes) {
        this.context = context;
        this.iconRes = iconRes;
        this.storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public void setObbListener(ObbListener listener) {
        this.listener = listener;
    }

    /**
     * Where Google Play stores the file: &lt;external storage&gt;/Android/obb/&lt;package&gt;/main.&lt;version&gt;.&lt;package&gt;.obb
     */
    public static File getObbPath(Context context, ObbFile obbFile) {
        final String packageName = context.getPackageName();
        // For example, version 3 of a main file in package a.b gives "main.3.a.b.obb", and a patch
        // file gives "patch.3.a.b.obb".
        final String name = (obbFile.isMain ? "main." : "patch.") + obbFile.version + "." + packageName + ".obb";
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName + "/" + name);
    }

    /**
     * Because of short-circuit evaluation, the downloader service is not consulted at all when the
     * file on disk already has the declared size.
     */
    public void startAutoMount(ObbFile obbFile, PendingIntent pendingIntent, String key) throws PackageManager.NameNotFoundException {
        this.obbPath = getObbPath(context, obbFile);
        this.key = key;
        // A file of the declared size is complete; otherwise Google Play is asked to download it.
        if ((obbPath.isFile() && obbPath.length() == obbFile.size)
                || DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, iconRes)
                == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            mount();
        } else {
            // The stub routes the downloader service's callbacks to this object's
            // onDownloadStateChanged and onDownloadProgress once connected.
            downloaderStub = DownloaderClientMarshaller.CreateStub(this);
            downloaderStub.connect(context);
        }
    }

    private void mount() {
        final String path = obbPath.getAbsolutePath();
        // An already mounted file is reported straight away with its existing mount directory.
        // Otherwise the result comes later through obbStateChangeListener.
        if (storageManager.isObbMounted(path)) {
            if (listener != null) {
                listener.onMount(this, storageManager.getMountedObbPath(path));
            }
        } else {
            storageManager.mountObb(path, key, obbStateChangeListener);
        }
    }

    /**
     * Stops listening and downloading.
     */
    public void cancel() {
        // Clearing the listener first silences any mount or download callbacks that still arrive.
        // The file stays mounted if it already is.
        listener = null;
        if (downloaderStub != null) {
            downloaderStub.disconnect(context);
            downloaderStub = null;
        }
    }

    private final OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
        @Override
        public void onObbStateChange(String path, int state) {
            if (listener == null) {
                return;
            }
            // Only MOUNTED and UNMOUNTED are treated as success states. Any other state value,
            // including the error codes, is passed unchanged to onMountError.
            if (state == MOUNTED) {
                listener.onMount(ObbMounter.this, storageManager.getMountedObbPath(path));
            } else if (state == UNMOUNTED) {
                listener.onUnmount(ObbMounter.this);
            } else {
                listener.onMountError(ObbMounter.this, state);
            }
        }
    };

    @Override
    public void onDownloadStateChanged(int newState) {
        if (listener == null) {
            return;
        }
        // The status text is looked up from the downloader's string resource for the state and is
        // sent before any mount or error handling, so the listener always sees the state that led
        // to it.
        final String status = context.getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        listener.onUpdateStatus(this, status);
        if (newState == STATE_COMPLETED) {
            mount();
        } else if (newState >= STATE_FAILED_UNLICENSED) {
            listener.onError(this, status);
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (listener != null) {
            listener.onUpdateProgress(this, progress);
        }
    }
}
