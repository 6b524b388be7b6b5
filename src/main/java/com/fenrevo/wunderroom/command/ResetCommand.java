/*
 * Restores the edit view to its initial state, then recenters it without animation through a
 * private AdjustCommand. Pause, resume and release are forwarded to that helper so its lifecycle
 * follows this command's.
 */
package com.fenrevo.wunderroom.command;

import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.view.EditView;

import java.io.FileNotFoundException;

public class ResetCommand extends Command {
	private EditView editView;
	private AdjustCommand adjust;
	
	public ResetCommand(EditView editView) {
		this.editView = editView;
		adjust = new AdjustCommand(editView, AdjustCommand.Type.Center);
		adjust.setAnimationEnabled(false);
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
		adjust.onActivityPause(activity);
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
		adjust.onActivityResume(activity);
	}

	@Override
	public void execute(BaseActivity activity) {
		// The reset runs before the adjustment so centering works on the reset state. A checked
		// FileNotFoundException from this sequence is rethrown unchecked.
		try {
			editView.reset();
			adjust.execute(activity);
			editView.invalidate();
		} catch (FileNotFoundException e) {
			// ここに来ることはないはずです
			throw new RuntimeException(e);
		}
	}

	@Override
	public void release(BaseActivity activity) {
		adjust.release(activity);
	}

}
