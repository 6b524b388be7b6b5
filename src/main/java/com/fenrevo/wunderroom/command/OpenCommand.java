package com.fenrevo.wunderroom.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenrevo.wunderroom.BaseActivity;

/**
 * Launches the system image picker and reports the picked image or a cancel to the listener;
 * results are routed back through BaseActivity by request code REQ_SELECT_PHOTO.
 */
public class OpenCommand extends Command implements BaseActivity.OnActivityResultListener {
	public interface OnCommandListener {
		public void onSucceeded(OpenCommand sender, Uri imageUri);

		public void onCancel(OpenCommand sender);
	}

	protected OnCommandListener onCommandListener;

	public OpenCommand(OnCommandListener onCommandListener) {
		this.onCommandListener = onCommandListener;
	}

	public void setOnCommandListener(OnCommandListener onCommandListener) {
		this.onCommandListener = onCommandListener;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {}

	@Override
	public void onActivityResume(BaseActivity activity) {}

	@Override
	public void execute(BaseActivity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		// The listener is registered before the picker starts so that the result for
		// REQ_SELECT_PHOTO is delivered to this command.
		activity.addOnActivityResultListener(this, BaseActivity.REQ_SELECT_PHOTO);
		activity.startActivityForResult(intent, BaseActivity.REQ_SELECT_PHOTO);
	}

	@Override
	public void release(BaseActivity activity) {}

	@Override
	public boolean onActivityResult(BaseActivity sender, int requestCode, int resultCode, Intent data) {
		// Unregisters first, so a second result for the same code is not delivered to this command
		// again.
		sender.removeOnActivityResultListener(requestCode);

		if (resultCode != Activity.RESULT_OK) {
			// キャンセルの場合
			onCancel();
		} else {
			// Only reached on RESULT_OK; data is assumed non-null here.
			Uri imageUri = data.getData();

			onSucceeded(imageUri);
		}

		return true;
	}

	protected void onSucceeded(Uri imageUri) {
		if (onCommandListener != null)
			onCommandListener.onSucceeded(this, imageUri);
	}

	protected void onCancel() {
		if (onCommandListener != null)
			onCommandListener.onCancel(this);
	}

	@Override
	public boolean containsRequest(int requestCode) {
		// Must match the request code used in execute.
		return requestCode == BaseActivity.REQ_SELECT_PHOTO;
	}

}
