package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RotateModel implements Model {

	private float rotate;
	private boolean animate = false;
	private MatrixModel matrixModel;

	public RotateModel(MatrixModel matrixModel) {
		this.matrixModel = matrixModel;
		reset();
	}

	public void setRotate(float degree) {
		rotate = degree;
		animate = false;
	}
	
	public void setRotate(float degree, boolean animate) {
		setRotate(degree);
		this.animate = animate;
	}

	@Override
	public void reset() {
		setRotate(0.0f);
	}

	@Override
	public void next() {
		float newRotate = rotate;
		// The angle is snapped up to the next multiple of 90, so 30 becomes 90; when it is already
		// a multiple of 90, the angle steps by 90 and wraps at 360, so 270 becomes 0.
		if (newRotate % 90f != 0.0f) {
			newRotate = (float) Math.ceil(newRotate / 90f) * 90f;
		} else {
			newRotate = (newRotate + 90f) % 360f;
		}
		setRotate(newRotate, true);
	}

	public float getDegree() {
		return rotate;
	}

	@Override
	public boolean apply(Bitmap bitmap, Canvas canvas, Matrix matrix, Paint paint, boolean canvasClear) {
		// The angle is pushed into matrixModel on every apply, and the animation flag stays set
		// until the next setRotate(float).
		matrixModel.setRotate(rotate, animate);
		return false;
	}
}
