/*
 * Stand-in for Google Play's Downloader Library (not served by any registry). Google Play's
 * licence check cannot be reached here, so the stand-in's check always refuses: a client that
 * connects is told STATE_FAILED_UNLICENSED, and nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * The download needs a licence check first; the package must be installed.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, int notificationIcon)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Always LVL_CHECK_REQUIRED, even when the files are present, unlike the library, which
        // can answer NO_DOWNLOAD_REQUIRED.
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client) {
        return new IStub() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Runnable licenceRefused = new Runnable() {
                @Override
                public void run() {
                    client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
                }
            };

            @Override
            public void connect(Context context) {
                handler.post(licenceRefused);
            }

            @Override
            public void disconnect(Context context) {
                handler.removeCallbacks(licenceRefused);
            }
        };
    }
}
