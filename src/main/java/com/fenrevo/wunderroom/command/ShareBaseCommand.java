/*
 * Sends a content URI to one specific app through ACTION_SEND, aimed either at an exact activity
 * or at a whole package. Subclasses fix the package and may override setup to change or replace
 * the intent before launch. If no activity can handle it, onApplicationNotFound is called and the
 * ActivityNotFoundException does not escape.
 */
package com.fenrevo.wunderroom.command;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.R;

public class ShareBaseCommand extends Command {
	public interface OnCommandListener {
		public void onApplicationNotFound(ShareBaseCommand sender);
	}
	
	private OnCommandListener onCommandListener;
	private final String packageName;
	private final String className;
	private final Uri uri;
	
	public ShareBaseCommand(Uri uri, OnCommandListener onCommandListener, String packageName, String className) {
		this.uri = uri;
		this.onCommandListener = onCommandListener;
		this.packageName = packageName;
		this.className = className;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	@Override
	public void onActivityPause(BaseActivity activity) {
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
	}

	@Override
	public void execute(BaseActivity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		// A null className lets Android pick the package's own ACTION_SEND activity; otherwise the
		// component is fixed exactly.
		if (className != null)
			intent.setClassName(packageName, className);
		else
			intent.setPackage(packageName);
		
		// タスクのリセット時に共有先の画面を破棄する
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		// mime の取得
		String type = activity.getContentResolver().getType(uri);
		
		// The type comes from the content resolver and may be null when the provider reports no
		// type for the URI.
		intent.setDataAndType(uri, type);
		
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		
		// ハッシュタグを追加する場合 , 必要の無い場合は空文字
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_hash_tag));
		
		
		intent = setup(intent);
		
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (onCommandListener != null)
				onCommandListener.onApplicationNotFound(this);
		}
	}

	@Override
	public void release(BaseActivity activity) {
	}
	
	protected Intent setup(Intent intent) {
		return intent;
	}
}
