/*
 * Advances the model one step and redraws the edit view's preview each time it runs. It has no
 * lifecycle work, so pause, resume and release do nothing.
 */
package com.fenrevo.wunderroom.command;

import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.model.Model;
import com.fenrevo.wunderroom.view.EditView;

public class SimpleCommand extends Command {
	private EditView editView;
	private Model model;

	public SimpleCommand(EditView editView, Model model) {
		this.editView = editView;
		this.model = model;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {}

	@Override
	public void onActivityResume(BaseActivity activity) {}

	@Override
	public void execute(BaseActivity activity) {
		model.next();
		editView.invalidatePreview();
	}

	@Override
	public void release(BaseActivity activity) {}

}
