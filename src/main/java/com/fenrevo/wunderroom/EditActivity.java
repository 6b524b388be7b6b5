/*
 * Photo editing screen that loads the image named by an intent extra into an EditView and wires
 * the editing tools to it as commands. The crop command opens a crop overlay; while it shows, the
 * aspect, execute and centre buttons act on it, and the other tools and the footer are disabled.
 * Each change of the edit view's size, and each finished crop, re-centres the image with animation
 * turned off. The footer buttons reset the edit or pass the result on to the frame screen.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrevo.wunderroom.command.AdjustCommand;
import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.command.CropCommand;
import com.fenrevo.wunderroom.command.LaunchFrameActivityCommand;
import com.fenrevo.wunderroom.command.ResetCommand;
import com.fenrevo.wunderroom.command.SimpleCommand;
import com.fenrevo.wunderroom.view.CropView;
import com.fenrevo.wunderroom.view.EditView;
import com.fenrevo.wunderroom.view.FooterView;
import com.fenrevo.wunderroom.view.WorkspaceView;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.Logger;

public class EditActivity extends BaseActivity implements CropCommand.OnCommandListener {
	private EditView editView;
    private FooterView footerView;

	@Override
	protected View initView() {
		// Views are taken from the inflated root because setContentView has not run yet.
		final ViewGroup rootView = (ViewGroup) View.inflate(this, R.layout.activity_edit, null);
        editView = (EditView)rootView.findViewById(R.id.canvas);
        footerView = (FooterView)rootView.findViewById(R.id.footer);

        editView.setOnSizeChangedListener(onEditViewSizeChangedListener);
		return rootView;
	}

    @Override
    protected void onCreated() {
        // Expects the URI string that packIntent stores; a missing file shows a toast instead of
        // closing the screen.
        final String uri = getIntent().getStringExtra(EXTRA_STRING_URI);
        try {
            editView.loadImage(Uri.parse(uri));
        } catch (FileNotFoundException e) {
            showMessage(R.string.format_load_error);
        }
    }

    @Override
    protected Map<Integer, Command> createCommands() {
		// Anonymous HashMap subclass filled in its initializer; findViewById works here because
		// BaseActivity calls this after setContentView.
		return new HashMap<Integer, Command>() {{
            put(R.id.footer_negative, new ResetCommand(editView));
            put(R.id.footer_positive, new LaunchFrameActivityCommand(editView));
            // This activity is the crop command's listener and receives onVisibilityChanged and
            // onCrop.
            put(R.id.crop_image, new CropCommand(EditActivity.this, editView, (CropView)findViewById(R.id.crop), findViewById(R.id.crop_controls)));
            put(R.id.mirror_image, new SimpleCommand(editView, editView.getMirrorModel()));
            put(R.id.rotate_image, new SimpleCommand(editView, editView.getMatrixImagingModel().getRotateModel()));
            put(R.id.adjust_center_image, new AdjustCommand(editView, AdjustCommand.Type.Center));
            put(R.id.adjust_vertical_image, new AdjustCommand(editView, AdjustCommand.Type.Vertical));
            put(R.id.adjust_horizontal_image, new AdjustCommand(editView, AdjustCommand.Type.Horizontal));

            put(R.id.crop_aspect, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    // The generic cast works only while crop_image is registered with a
                    // CropCommand.
                    CropCommand cropCommand = getCommand(R.id.crop_image);
                    // Moves to the next crop mode and shows its icon on the aspect button.
                    CropCommand.Mode newMode = cropCommand.nextMode();
                    ((ImageView) findViewById(R.id.crop_aspect)).setImageResource(newMode.getIconId());
                }
            });

            put(R.id.crop_execute, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    final CropCommand cropCommand = getCommand(R.id.crop_image);
                    cropCommand.executeCrop();
                }
            });

            put(R.id.crop_adjust_center, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    final CropCommand cropCommand = getCommand(R.id.crop_image);
                    cropCommand.adjustCenter();
                }
            });
		}};
	}

    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Forces the edit view to redraw on return to the screen.
        editView.invalidate();
	}

    private void showMessage(int resId) {
        showMessage(getString(resId));
    }
    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    public static String EXTRA_STRING_URI = "EditActivity.EXTRA_STRING_URI";
    /**
     * Stores the URI as a string; onCreated parses it back with Uri.parse.
     */
    public static Intent packIntent(Intent intent, Uri uri) {
        intent.putExtra(EXTRA_STRING_URI, uri.toString());
        return intent;
    }

    @Override
    public void onVisibilityChanged(CropCommand sender, boolean isShown) {
        // Crop and the other tools exclude each other: showing crop disables the footer and every
        // adjust, rotate and mirror button, and hiding it enables them again.
        footerView.setEnabled(!isShown);
        ((ImageView)findViewById(R.id.crop_aspect)).setImageResource(sender.getMode().getIconId());
        // The activated state marks the crop button as on while the overlay shows.
        findViewById(R.id.crop_image).setActivated(isShown);
        findViewById(R.id.adjust_vertical_image).setEnabled(!isShown);
        findViewById(R.id.adjust_horizontal_image).setEnabled(!isShown);
        findViewById(R.id.adjust_center_image).setEnabled(!isShown);
        findViewById(R.id.rotate_image).setEnabled(!isShown);
        findViewById(R.id.mirror_image).setEnabled(!isShown);
    }

    @Override
    public void onCrop(CropCommand sender) {
        centerImage();
    }

    private void centerImage() {
        /* 中央ボタンを押す */
        AdjustCommand adjustCommand = getCommand(R.id.adjust_center_image);
        // Animation is turned off for this one call so the image snaps to the centre, and then
        // turned back on for the user's own presses.
        adjustCommand.setAnimationEnabled(false);
        adjustCommand.execute(EditActivity.this);
        adjustCommand.setAnimationEnabled(true);
    }

    private boolean isFirstLayout = true;
    private WorkspaceView.OnSizeChangedListener onEditViewSizeChangedListener = new WorkspaceView.OnSizeChangedListener() {

        @Override
        public void onSizeChanged(WorkspaceView sender, int w, int h) {
            Logger.d(TAG(), "onSizeChanged");
            // Runs on every size change, not just the first layout.
            centerImage();
        }
    };
}
