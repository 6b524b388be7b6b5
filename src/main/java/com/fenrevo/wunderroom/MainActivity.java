/*
 * Runs the launch screen and the expansion-file setup, then offers the photo, camera-roll and
 * movie entry points. Unless the launch intent carries the no-splash extra, onCreated builds an
 * ObbMounter and starts an automatic mount, and the mounter's callbacks drive the progress text
 * and bar and any error dialog. When onMount reports a path, it is stored on the App and the sign
 * and button views fade in, or the activity finishes when it was opened only to download. The
 * camera and open commands report a picked image URI back here, and that URI opens EditActivity.
 */
package com.fenrevo.wunderroom;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.storage.OnObbStateChangeListener;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.command.LaunchCameraCommand;
import com.fenrevo.wunderroom.command.OpenCommand;
import com.fenrevo.wunderroom.view.StateButton;

import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.obb.ObbMounter;

public class MainActivity extends BaseActivity implements OpenCommand.OnCommandListener, LaunchCameraCommand.OnCommandListener, ObbMounter.ObbListener {

    private final int SPLASH_TIMESPAN = 1000; // ms

    private TextView progressTextView;
    private ProgressBar progressBar;
    private StateButton obbCancelButton;

    /**
     * Describes the expansion file that startAutoMount fetches and mounts; the values are passed
     * to ObbMounter as they stand.
     */
    private final ObbMounter.ObbFile obbFile = new ObbMounter.ObbFile(210, true, 52041782L);
    private ObbMounter obbMounter;
    /**
     * Set by initDownloading so the progress layout is made visible only on the first status or
     * progress callback; nothing in this class clears it.
     */
    private boolean downloading = false;

    /**
     * True only when the launch intent has both the no-splash extra and a true download extra;
     * onMount then finishes instead of showing the buttons.
     */
    private boolean obbDownloaderMode = false;

    @Override
    protected View initView() {
        return View.inflate(this, R.layout.activity_main, null);
    }

    private static final String EXTRA_FOR_OBB_DOWNLOAD = "MainActivity.EXTRA_FOR_OBB_DOWLOAD";
    private static final String EXTRA_FROM_OBB_DOWNLOAD = "MainActivity.EXREA_FROM_OBB_DOWNLOAD";
    private static final String EXTRA_NO_SPLASH = "MainActivity.EXTRA_NO_SPLASH";

    private void mountObb() {

        final Intent launchIntent = getIntent();
        // Builds the intent behind the download notification's PendingIntent, copying the launch
        // intent's action and categories and marking it with the from-download extra.
        final Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
        intentToLaunchThisActivityFromNotification.putExtra(EXTRA_FROM_OBB_DOWNLOAD, true);

        if (launchIntent.getCategories() != null) {
            for (String category : launchIntent.getCategories()) {
                intentToLaunchThisActivityFromNotification.addCategory(category);
            }
        }

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        // If the package lookup fails, the stack trace is printed and no mount is started, so no
        // mounter callback follows from this call.
        try {
            obbMounter.startAutoMount(obbFile, pendingIntent, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setProgressMessage(final String message) {
        progressTextView.setText(message);
    }

    private void setProgressValue(int max, int progress) {
        // The bar's maximum is reset only when it differs, so repeated updates just move the
        // progress.
        if (progressBar.getMax() != max) {
            progressBar.setMax(max);
        }
        progressBar.setProgress(progress);
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        final Intent intent = getIntent();
        boolean needMount = false;

        // Without the no-splash extra (a normal launch, or a null intent) a mount is always
        // started; with it, packIntent's download flag alone decides, and without a mount the sign
        // and buttons show at once.
        if (intent != null && intent.hasExtra(EXTRA_NO_SPLASH)) {
            needMount = intent.getBooleanExtra(EXTRA_FOR_OBB_DOWNLOAD, false);
            obbDownloaderMode = needMount;
        } else {
            needMount = true;
        }

        progressTextView = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        obbCancelButton = (StateButton) findViewById(R.id.obb_cancel);
        obbCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The null check makes a second tap do nothing, since the first tap cancels,
                // clears the mounter and finishes the activity.
                if (obbMounter != null) {
                    obbMounter.cancel();
                    obbMounter = null;
                    finish();
                }
            }
        });

        if (needMount) {
            obbMounter = new ObbMounter(this, R.drawable.ic_launcher);
            obbMounter.setObbListener(this);
            mountObb();
        } else {
            findViewById(R.id.sign).setVisibility(View.VISIBLE);
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        }
    }

    private void startAnimation() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
        setFadeInAnimation(R.id.sign);
        setFadeInAnimation(R.id.buttons);
    }

    /**
     * Waits SPLASH_TIMESPAN (1000 ms) after posting, then builds a FadeInAnimation, which passes
     * fade_in and VISIBLE to VisibilityAnimation.
     */
    private void setFadeInAnimation(int viewResource) {
        final View view = findViewById(viewResource);
        view.postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 new FadeInAnimation(view);
                             }
                         },
                SPLASH_TIMESPAN
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected Map<Integer, Command> createCommands() {
        // Maps each button id to the command run for it; the camera and open commands take this
        // activity as their listener, so their results come back through the onSucceeded methods
        // below.
        return new HashMap<Integer, Command>() {
            {
                put(R.id.take_photo, new LaunchCameraCommand(MainActivity.this));
                put(R.id.camera_roll, new OpenCommand(MainActivity.this));
                put(R.id.take_movie, new AbstractCommand() {

                    @Override
                    public void execute(BaseActivity activity) {
                        Intent intent = new Intent(getApplicationContext(), MovieActivity.class);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    private void launchEditActivity(Uri imageUri) {

        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        EditActivity.packIntent(intent, imageUri);
        startActivity(intent);
    }

    @Override
    public void onSucceeded(OpenCommand sender, Uri uri) {
        launchEditActivity(uri);
    }

    @Override
    public void onCancel(OpenCommand sender) {

    }

    @Override
    public void onSucceeded(LaunchCameraCommand sender, Uri uri) {
        launchEditActivity(uri);
    }

    @Override
    public void onCancel(LaunchCameraCommand sender) {

    }

    /**
     * Marks an intent so onCreated skips the automatic mount and shows the buttons directly.
     */
    public static Intent packIntent(Intent intent) {
        intent.putExtra(EXTRA_NO_SPLASH, true);
        return intent;
    }

    /**
     * With forObbDownload true, onCreated still mounts, and onMount then finishes the activity
     * instead of fading in the buttons.
     */
    public static Intent packIntent(Intent intent, boolean forObbDownload) {
        intent.putExtra(EXTRA_NO_SPLASH, true);
        intent.putExtra(EXTRA_FOR_OBB_DOWNLOAD, forObbDownload);
        return intent;
    }

    @Override
    protected OnActivityResultListener queryOnActivityResultListener(int requestCode) {
        // Only the take-photo and camera-roll commands can own a request code here; the first
        // whose containsRequest matches is returned, and null means neither does.
        for( int id : new int[] { R.id.take_photo, R.id.camera_roll} ) {
            Command cmd = getCommand(id);
            if (cmd instanceof OnActivityResultListener) {
                if (((OnActivityResultListener) cmd).containsRequest(requestCode))
                    return (OnActivityResultListener) cmd;
            }
        }
        return null;
    }

    @Override
    public void onUpdateStatus(ObbMounter sender, String status) {
        initDownloading();
        setProgressMessage(status);
    }

    private void initDownloading() {
        if (!downloading) {
            downloading = true;
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateProgress(ObbMounter sender, DownloadProgressInfo progress) {
        initDownloading();
        int max = 100;
        Log.v(TAG(), "progress = "+ progress.mOverallProgress + ", overall = " + progress.mOverallTotal);
        // Both byte counts are shifted right by 8 before the percentage is taken, e.g. progress
        // 2560 and total 10240 become 10 and 40, giving 10 * 100 / 40 = 25.
        int percent = (int)(((progress.mOverallProgress >> 8) * 100) / (progress.mOverallTotal >> 8));
        setProgressValue(max, percent);
    }

    @Override
    public void onMount(ObbMounter sender, String mountedPath) {
        ((App)getApplication()).setObbRoot(mountedPath);
        hideProgress();
        if (obbDownloaderMode) {
            // インストーラから呼ばれたばあい、ダウンロード終了したらすぐファイナライズする
            finish();
        }  else {
            startAnimation();
        }
    }

    @Override
    public void onUnmount(ObbMounter sender) {
        hideProgress();
    }

    @Override
    public void onError(ObbMounter sender, String last) {
        showErrorAlert(last);
    }

    @Override
    public void onMountError(ObbMounter sender, int error) {
        String message;
        // The four known mount error codes show their constant names; any other code is shown with
        // its number.
        switch (error) {
            case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
                message = "OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
                message = "OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT";
                break;
            case OnObbStateChangeListener.ERROR_INTERNAL:
                message = "OnObbStateChangeListener.ERROR_INTERNAL";
                break;
            case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
                message = "OnObbStateChangeListener.ERROR_PERMISSION_DENIED";
                break;
            default:
                message = "onMountError Unknown = [" + error + "]";
                break;
        }
        showErrorAlert(message);
    }

    private void showErrorAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Tapping OK cancels the dialog, which runs the cancel listener, so OK, the back key and a
        // touch outside all finish the activity.
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Fades a view in and leaves it visible; used for the sign and buttons once mounting ends.
     */
    private class FadeInAnimation extends VisibilityAnimation {
        public FadeInAnimation(View view) {
            super(view, R.anim.fade_in, View.VISIBLE);
        }
    }
}
