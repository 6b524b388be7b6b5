/*
 * Drives the crop overlay on the edit view. execute toggles it: showing builds a box inside the
 * visible part of the preview image, sized for the current aspect mode and centred, and hands it
 * to the CropView, while hiding sets the overlay gone. nextMode cycles the aspect modes and
 * rebuilds the box, and adjustCenter recentres the current box. executeCrop hides the overlay,
 * maps the box into image coordinates and asks the edit view to crop, notifying the listener only
 * on a non-null result. isShown tracks visibility, and each change is reported through
 * onVisibilityChanged.
 */
package com.fenrevo.wunderroom.command;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.R;
import com.fenrevo.wunderroom.view.CropView;
import com.fenrevo.wunderroom.view.EditView;

import jp.co.velvirix.util.Logger;

public class CropCommand extends Command {

	private static final String TAG = CropCommand.class.getName();

	public interface OnCommandListener {
		void onVisibilityChanged(CropCommand command, boolean isShown);
		void onCrop(CropCommand command);
	}

	private CropView cropView;
	private View controlView;
	private EditView editView;

	/**
	 * Cropの種類
	 */
	public enum Mode {
		Free(0.0f, R.drawable.ic_crop_aspect_free),
		Fixed_16_9(16f / 9f, R.drawable.ic_crop_aspect_16_9),
		Fixed_9_16(9f / 16f, R.drawable.ic_crop_aspect_9_16),
		Fixed_4_3(4f / 3f, R.drawable.ic_crop_aspect_4_3),
		Fixed_3_4(3f / 4f, R.drawable.ic_crop_aspect_3_4),
		Fixed_1_1(1.0f, R.drawable.ic_crop_aspect_1_1);

		/**
		 * Width divided by height; 0 marks Free, which the code treats as an unlocked aspect.
		 */
		final float aspect;
		final int icon;
		private Mode(float aspect, int icon) {
			this.aspect = aspect;
			this.icon = icon;
		}

		public int getIconId() {
			return icon;
		}
	}
	private Mode currentMode = Mode.Free;

	private OnCommandListener onCommandListener;
	private boolean isShown;

	public CropCommand(OnCommandListener l, EditView editView, CropView cropView,
			View controlView) {
		onCommandListener = l;
		this.editView = editView;
		this.cropView = cropView;
		this.controlView = controlView;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
	}

	public Mode getMode() {
		return currentMode;
	}

	public Mode nextMode() {
		Mode[] allModes = Mode.values();
		// Wraps from Fixed_1_1 back to Free, and shows the rebuilt box even if the overlay was
		// hidden.
		currentMode = allModes[(currentMode.ordinal() + 1) % allModes.length];
		updateCrop();
		return currentMode;
	}

	public void adjustCenter() {
		if (isShown) {
			Rect rcView = getViewRect();
			RectF rcCrop = cropView.getCropRect();
			// Moves the box without resizing it, so its centre lands on the centre of the visible
			// image area.
			rcCrop.offset(rcView.centerX() - rcCrop.centerX(),
					rcView.centerY() - rcCrop.centerY());

			showCrop(rcView, rcCrop, currentMode);
		}
	}

	/**
	 * Cropを非表示にする
	 */
	public void hide() {
		if (isShown) {
			cropView.setVisibility(View.GONE);
			controlView.setVisibility(View.INVISIBLE);
			isShown = false;
			// Called without a null check here and in showCrop, so the listener given to the
			// constructor must be non-null.
			onCommandListener.onVisibilityChanged(this, false);
		}
	}

	private void showCrop(Rect rcView, RectF rcCrop, Mode mode) {
		// The box is kept at least 100 x 100.
		cropView.setup(rcView, rcCrop, mode.aspect != 0, 100, 100);

		cropView.setVisibility(View.VISIBLE);
		controlView.setVisibility(View.VISIBLE);

		isShown = true;
		onCommandListener.onVisibilityChanged(this, true);
	}

	/**
	 * プレビュー画像を基準にRectを返す
	 */
	private Rect getViewRect() {
		RectF previewImageRect = editView.getPreviewImageRect();
		Rect viewRect = editView.getViewRect();
		Logger.d(TAG, "previewImageRect = [%s]", previewImageRect);
		Logger.d(TAG, "viewRect = [%s]", viewRect);
		// View領域よりもプレビュー画像が大きい場合には領域に限定する
		int left = Math.max(0, (int) previewImageRect.left);
		int top = Math.max(0, (int) previewImageRect.top);
		int right = Math.min(viewRect.right, (int) previewImageRect.right);
		int bottom = Math.min(viewRect.bottom, (int) previewImageRect.bottom);
		return new Rect(left, top, right, bottom);
	}

	private void updateCrop() {
		Rect rcPreview = getViewRect();
		RectF rcCrop;

		rcCrop = new RectF(rcPreview);
		boolean isFixedMode = currentMode.aspect != 0;

		if (isFixedMode) {
			// The width is derived from the full area height, and height works back to that same
			// height. Example: a 1000x600 area in 4:3 gives an 800x600 box, which the offset below
			// shifts right by 100.
			float width = rcCrop.height() * currentMode.aspect;
			float height = width / currentMode.aspect;
			rcCrop.right = rcCrop.left + width;
			rcCrop.bottom = rcCrop.top + height;
		}

		// In Free mode the box already matches the area, so the offset is zero.
		rcCrop.offset(rcPreview.centerX() - rcCrop.centerX(),
				rcPreview.centerY() - rcCrop.centerY());
		showCrop(rcPreview, rcCrop, currentMode);
	}


	/**
	 * Cropを実行する
	 */
	public void executeCrop() {
		if (isShown) {
			// Hiding first removes the overlay; the box read afterwards still holds the user's
			// selection.
			hide();

			RectF cropViewRect = cropView.getCropRect();
			RectF previewImageRect = editView.getPreviewImageRect();
			Logger.d(TAG, "cropViewRect = [%s]", cropViewRect.toString());
			Logger.d(TAG, "previewImageRect = [%s]", previewImageRect.toString());
			// Converts the box from view coordinates to preview image coordinates before cropping.
			RectF cropImageRect = editView.viewRectToPreviewImageRect(cropViewRect);
			RectF croppedRect = editView.crop(cropImageRect);
			if (croppedRect != null && onCommandListener != null) {
				onCommandListener.onCrop(this);
			}
		}
	}

	@Override
	public void execute(BaseActivity activity) {

		if (isShown) {
			hide();
		} else {
			// Stops any running View animation before the box is sized from the current image
			// rectangle.
			editView.clearAnimation();
			updateCrop();
		}
	}

	@Override
	public void release(BaseActivity activity) {

	}

}
