/*
 * Takes a photo with the system camera app. execute sends an image-capture intent that writes to
 * the App's camera image file, registering itself for REQ_CAMERA before starting. onActivityResult
 * unregisters, then reports the file's Uri on RESULT_OK or a cancel otherwise. onSucceeded and
 * onCancel are protected hooks, so subclasses can change how results are reported.
 */
package com.fenrevo.wunderroom.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrevo.wunderroom.App;
import com.fenrevo.wunderroom.BaseActivity;

import java.io.File;

public class LaunchCameraCommand extends Command implements BaseActivity.OnActivityResultListener {

	private static final String TAG = LaunchCameraCommand.class.getSimpleName();
	public interface OnCommandListener {
		void onSucceeded(LaunchCameraCommand command, Uri pictureUri);
		void onCancel(LaunchCameraCommand command);
	}
	protected OnCommandListener onCommandListener;

	public LaunchCameraCommand(OnCommandListener l) {
		onCommandListener = l;
	}

	public void setOnCommandListener(OnCommandListener l) {
		onCommandListener = l;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {

	}

	@Override
	public void onActivityResume(BaseActivity activity) {

	}

	@Override
	public void execute(BaseActivity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File cameraImageFile = ((App)activity.getApplicationContext()).getCameraImageFile();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
		// Registered before starting so that the result finds this listener.
		activity.addOnActivityResultListener(this, BaseActivity.REQ_CAMERA);
		activity.startActivityForResult(intent, BaseActivity.REQ_CAMERA);
	}

	@Override
	public void release(BaseActivity activity) {

	}

	@Override
	public boolean onActivityResult(BaseActivity sender, int requestCode, int resultCode, Intent data) {
		// Unregisters first, so each execute handles one result and later results for this code
		// are not routed here.
		sender.removeOnActivityResultListener(requestCode);
		if (resultCode != Activity.RESULT_OK) {
			onCancel();
			return true;
		}
		// The Uri is rebuilt from the same file rather than read from data, because with
		// EXTRA_OUTPUT the photo is written to that file.
		File cameraImageFile = ((App)sender.getApplicationContext()).getCameraImageFile();

		onSucceeded(Uri.fromFile(cameraImageFile));
		return true;
	}

	protected void onSucceeded(Uri pictureUri) {
		if (onCommandListener != null) {
			onCommandListener.onSucceeded(this, pictureUri);
		}
	}

	protected void onCancel() {
		if (onCommandListener != null) {
			onCommandListener.onCancel(this);
		}
	}

	@Override
	public boolean containsRequest(int requestCode) {
		return requestCode == BaseActivity.REQ_CAMERA;
	}
}
