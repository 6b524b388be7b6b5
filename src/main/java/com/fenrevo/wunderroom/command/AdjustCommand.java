/*
 * Fits the edit view's preview image to the view. It computes a scale from the view rectangle and
 * the image size, swapping the view's width and height when the rotation is neither 0 nor 180
 * degrees. It then sets that scale about the image centre and a translation that centres the
 * unscaled image, animated unless disabled. Vertical fits the height, Horizontal fits the width,
 * and Center fits the whole image and then shrinks it to 80%.
 */
package com.fenrevo.wunderroom.command;

import android.graphics.Rect;

import com.fenrevo.wunderroom.BaseActivity;
import com.fenrevo.wunderroom.model.MatrixImagingModel;
import com.fenrevo.wunderroom.model.ScaleModel;
import com.fenrevo.wunderroom.model.TranslateModel;
import com.fenrevo.wunderroom.view.EditView;

import jp.co.velvirix.util.BitmapUtil;

public class AdjustCommand extends Command {

	public enum Type {
			Center, Vertical, Horizontal
	};

	private EditView editView;
	private Type type;
	private boolean animate = true;

	public AdjustCommand(EditView editView, Type type) {
		this.editView = editView;
		this.type = type;
	}

	@Override
	public void onActivityPause(BaseActivity activity) {

	}

	@Override
	public void onActivityResume(BaseActivity activity) {

	}

	public void setAnimationEnabled(boolean isEnabled) {
		animate = isEnabled;
	}

	@Override
	public void execute(BaseActivity activity) {
		BitmapUtil.Size size = editView.getPreviewImageSize();
		MatrixImagingModel matrixImagingModel = editView.getMatrixImagingModel();
		float rotate = matrixImagingModel.getRotateModel().getDegree();
		Rect rcView = editView.getViewRect();

		float scale;
		float x;
		float y;
		boolean adjustHeight;
		final int width;
		final int height;
		// At 90 or 270 degrees the image's sides lie across the view's, so the sides are swapped
		// and adjustHeight is inverted. Vertical then still matches the on-screen vertical extent,
		// for example viewHeight / imageWidth.
		if (rotate == 0 || rotate == 180) {
			width = rcView.width();
			height = rcView.height();
			adjustHeight = type == Type.Vertical;
		} else {
			width = rcView.height();
			height = rcView.width();
			adjustHeight = type != Type.Vertical;
		}
		if (type == Type.Vertical || type == Type.Horizontal) {
			if (adjustHeight) {
				scale = (float) height / size.height;
			} else {
				scale = (float) width / size.width;
			}
		} else {
			// Example: a 1000x800 view and a 2000x1000 image give a height scale of 0.8; 0.8 *
			// 2000 >= 1000, so the scale becomes 0.5, and the 80% margin makes it 0.4.
			scale = (float) height / size.height;
			if (scale * size.width >= width) {
				// wがはみ出すので合わせる
				scale = (float) width / size.width;
			}
			scale *= 0.8f;
		}
		ScaleModel scaleModel = matrixImagingModel.getScaleModel();
		TranslateModel translateModel = matrixImagingModel.getTranslateModel();

		// Centres the unscaled image; scaling about the image centre keeps it centred. A 1000-wide
		// view and a 2000-wide image give x = -500.
		x = (rcView.width() - size.width) / 2.0f;
		y = (rcView.height() - size.height) / 2.0f;

		scaleModel.setPivot(size.width / 2.0f, size.height / 2.0f);
		scaleModel.setScale(scale, animate);
		translateModel.set(x, y, animate);
		editView.invalidate();
	}

	@Override
	public void release(BaseActivity activity) {

	}
}
