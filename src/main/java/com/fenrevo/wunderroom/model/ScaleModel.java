/*
 * Tracks a committed scale and a working scale used during a pinch, clamps the result to a min–max
 * range and hands it with the pivot to the shared MatrixModel on each apply. start clears the
 * working value, offset or move set it from a factor or a finger distance, and end clamps and
 * commits it. While the working value is zero, the committed scale is used.
 */
package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import jp.co.velvirix.util.Logger;

public class ScaleModel implements Model {

	private static final String TAG = ScaleModel.class.getName();

	private MatrixModel matrixModel;
	private float minScale;
	private float maxScale;
	/**
	 * Zero means no pinch is in progress, and calcScale then falls back to scale.
	 */
	private float workingScale;
	private float scale = 1.0f;
	private PointF pivot;
	private float distance; /* ピンチイン・アウト用 */
	private boolean animate = false;
	
	public ScaleModel(MatrixModel matrixModel) {
		this.minScale = 0.1f;
		this.maxScale = 5.0f;
		this.matrixModel = matrixModel;
	}

	public void setScaleLimit(float minScale, float maxScale) {
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	@Override
	public void reset() {
		// Only the scale returns to 1; the pivot, limits and animate flag keep their values.
		this.scale = 1.0f;
	}

	@Override
	public void next() {
	}

	public void setScale(float scale) {
		this.scale = scale;
		this.animate = false;
	}
	
	public void setScale(float scale, boolean animate) {
		setScale(scale);
		this.animate = animate;
	}

	public float getScale() {
		return scale;
	}
	
	public void start() {
		workingScale = 0.0f;
		animate = false;
		Logger.d(TAG, "distance = [%f]", distance);
	}

	public void start(PointF l, PointF r) {
		float distX = l.x - r.x;
		float distY = l.y - r.y;
		distance = (float) Math.sqrt((distX * distX) + (distY * distY));
		workingScale = 0.0f;
		animate = false;
		Logger.d(TAG, "distance = [%f]", distance);
	}

	public void offset(float factor) {
		// The factor is relative to the scale committed before the pinch; scale 2 and factor 1.5
		// give 3.
		workingScale = scale * factor;
		Logger.d(TAG, "workingZoom = [%f]", workingScale);
	}

	public void move(PointF l, PointF r) {
		float distX = l.x - r.x;
		float distY = l.y - r.y;
		float nowDist = (float) Math.sqrt((distX * distX) + (distY * distY));
		// Distance adds linearly instead of multiplying: doubling the finger distance from scale 2
		// gives 2 + 1 = 3.
		workingScale = (nowDist / distance) - 1.0f + scale;
		Logger.d(TAG, "workingZoom = [%f]", workingScale);
	}

	private float calcScale() {
		float newScale = (workingScale == 0.0f ? scale : workingScale);
		// The clamp applies on every read, so 6 becomes 5 with the default limits, while the
		// working value stays unclamped until end.
		if (newScale  < minScale) {
			newScale = minScale;
		} else if (maxScale < newScale) {
			newScale = maxScale;
		}
		return newScale;
	}
	
	public void end() {
		scale = calcScale();
		workingScale = 0.0f;
		Logger.d(TAG, "endZoom = [%f]", scale);
		
	}

	@Override
	public boolean apply(Bitmap bitmap, Canvas canvas, Matrix matrix, Paint paint, boolean canvasClear) {
		float newScale = calcScale();
		// start and the one-argument setScale clear animate, so only setScale(s, true) produces an
		// animated change.
		matrixModel.setScale(newScale, pivot, animate);
		return false;
	}

	public void setPivot(float x, float y) {
		pivot = new PointF(x, y);
	}

	public PointF getPivot() {
		return pivot;
	}
}
