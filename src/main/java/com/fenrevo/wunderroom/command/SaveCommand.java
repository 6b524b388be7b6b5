/*
 * Writes the preview's rendered image to the app's final image file on a background thread,
 * registers that file with the media scanner, and reports the scanner's content URI to the
 * listener. execute starts a Task. The Task shows a progress indicator on the UI thread, saves in
 * doInBackground, hides the indicator in onPostExecute and only then starts the scan, whose
 * completion callback calls onSaved.
 */
package com.fenrevo.wunderroom.command;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenrevo.wunderroom.App;
import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.view.PreviewView;

import java.io.File;
import java.io.FileNotFoundException;

import jp.co.velvirix.util.BitmapUtil;

public class SaveCommand extends Command {
	public interface OnCommandListener {
		public void onSaved(SaveCommand sender, Uri uri);
	}
	
	private OnCommandListener onCommandListener;
	private PreviewView view;

	public SaveCommand(PreviewView view, OnCommandListener onCommandListener) {
		this.view = view;
		this.onCommandListener = onCommandListener;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
	}

	@Override
	public void execute(BaseActivity activity) {
		File file = ((App) activity.getApplication()).getFinalImageFile();
		new Task(activity, view, file).execute();
	}

	@Override
	public void release(BaseActivity activity) {
	}
	
	private class Task extends AsyncTask<Void, Void, Exception> {
		private BaseActivity activity;
		private PreviewView view;
		private File file;
		
		/**
		 * Runs after the media scan finishes. The URI comes from the scanner rather than from the
		 * file path, and nothing is sent when no listener is set.
		 */
		private BitmapUtil.MediaScanRegister.OnScanCompleteListener onScanCompleteListener = new BitmapUtil.MediaScanRegister.OnScanCompleteListener() {
			@Override
			public void OnCompleted(BitmapUtil.MediaScanRegister sender) {
				Uri uri = sender.getRegisteredUri();
				
				if (onCommandListener != null)
					onCommandListener.onSaved(SaveCommand.this, uri);
			}
		};
		
		public Task(BaseActivity activity, PreviewView view, File file) {
			this.activity = activity;
			this.view = view;
			this.file = file;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showProgress();
		}
		
		@Override
		protected Exception doInBackground(Void... unused) {
			// The exception is returned rather than thrown because doInBackground runs off the UI
			// thread; onPostExecute rethrows it on the UI thread.
			Exception exception = null;
			
			try {
				view.saveImage(file);
			} catch (FileNotFoundException e) {
				// ここに来ることはないはずです
				exception = e;
			}
			
			return exception;
		}
		
		@Override
		protected void onPostExecute(Exception exception) {
			// Progress is hidden before the possible rethrow so the indicator is not left showing
			// on failure.
			activity.hideProgress();
			
			if (exception != null) {
				throw new RuntimeException(exception);
			}
			
			new BitmapUtil.MediaScanRegister(activity.getApplicationContext(), file.toString(), "image/jpeg", onScanCompleteListener);
			super.onPostExecute(exception);
		}
	}
}
