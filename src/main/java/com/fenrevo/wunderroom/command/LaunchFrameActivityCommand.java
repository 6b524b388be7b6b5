/*
 * Saves the edit view's preview to the App's preview image file on an AsyncTask, then opens
 * FrameActivity with that file, the matrix returned by the save, and the edit view's current size.
 * Progress is shown when the task is built and hidden when it finishes.
 */
package com.fenrevo.wunderroom.command;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;

import com.fenrevo.wunderroom.App;
import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.FrameActivity;
import com.fenrevo.wunderroom.view.EditView;

import java.io.File;

public class LaunchFrameActivityCommand extends Command {

	private EditView editView;

	public LaunchFrameActivityCommand(EditView editView) {
		this.editView = editView;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {

	}

	@Override
	public void onActivityResume(BaseActivity activity) {

	}

	@Override
	public void execute(BaseActivity activity) {
		new Task(activity).execute();
	}

	@Override
	public void release(BaseActivity activity) {

	}

	/**
	 * An inner class, so it reads editView from the enclosing command.
	 */
	private class Task extends AsyncTask<Void, Integer, Exception> {
		private BaseActivity activity;
		private File previewFile;
		private Matrix previewCanvasMatrix;

		public Task(BaseActivity activity) {
			this.activity = activity;
			previewFile = ((App)activity.getApplicationContext()).getPreviewImageFile();
			// Shown in the constructor, on the thread that calls execute, before the background
			// work begins.
			activity.showProgress();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Runs on the background thread; the matrix is kept in a field for onPostExecute,
				// which runs on the UI thread afterwards.
				previewCanvasMatrix = editView.savePreviewBitmap(previewFile);
			} catch (Exception e) {
				// The failure is returned instead of thrown; onPostExecute then stays on this
				// screen.
				return new RuntimeException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			activity.hideProgress();
			// A cancelled or failed task still hides progress but does not launch the next screen.
			if (!isCancelled() && result == null) {
				Intent intent = new Intent(activity.getApplicationContext(), FrameActivity.class);
				FrameActivity.packIntent(intent, previewFile, previewCanvasMatrix,
						new Point(editView.getWidth(), editView.getHeight()));
				activity.startActivity(intent);
				super.onPostExecute(result);
			}
		}
	}
}
