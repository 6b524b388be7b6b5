/*
 * Base for actions run from activities: subclasses implement execute, release and the pause/resume
 * hooks, and any command can serve as a click listener that runs itself.
 */
package com.fenrevo.wunderroom.command;

import android.content.Context;
import android.view.View;

import com.fenrevo.wunderroom.BaseActivity;

public abstract class Command implements View.OnClickListener {

	public String getName() {
		return getClass().getName();
	}

	/**
	 * コマンドを実行する
	 */
	public abstract void execute(BaseActivity activity);

	/**
	 * コマンドを破棄する
	 */
	public abstract void release(BaseActivity activity);

	/**
	 * Activity#onPause()の時に呼ばれる
	 */
	public abstract void onActivityPause(BaseActivity activity);

	/**
	 * Activity#onResume()の時に呼ばれる
	 */
	public abstract void onActivityResume(BaseActivity activity);

	public void onBackKeyPressed(BaseActivity activity) {
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		// The cast requires the clicked view's context to be a BaseActivity, otherwise it throws
		// ClassCastException.
		execute((BaseActivity) context);
	}
}
