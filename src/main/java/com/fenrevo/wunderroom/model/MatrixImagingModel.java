/*
 * Turns one-finger drags and two-finger pinches into translate and scale changes, and combines
 * them with rotation into a drawing matrix. The rotate, scale and translate models are all built
 * on one shared MatrixModel. On each apply they run in list order, with the MatrixModel last so
 * that it builds the matrix from the values just pushed into it. apply also keeps the resulting
 * matrix and the bitmap size, so a later pinch can map its screen focus point back into image
 * coordinates. Touch handling needs the View constructor; with the no-argument constructor the
 * view stays null and handleTouchEvent returns false.
 */
package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenrevo.wunderroom.App;

import java.util.Arrays;
import java.util.List;

import jp.co.velvirix.util.Logger;

import net.arnx.jsonic.JSON;

public class MatrixImagingModel implements Model, ScaleGestureDetector.OnScaleGestureListener {

	private static final String TAG = MatrixImagingModel.class.getName();
	private MatrixModel matrixModel = new MatrixModel();
	private final RotateModel rotateModel = new RotateModel(matrixModel);
	private final ScaleModel scaleModel = new ScaleModel(matrixModel);
	private final TranslateModel translateModel = new TranslateModel(matrixModel);
	/**
	 * Order matters: matrixModel must come last so its apply sees what the other models set, and
	 * both reset and apply walk this list.
	 */
	private final List<Model> models = Arrays.asList(rotateModel, scaleModel, translateModel, matrixModel);
	
	/**
	 * Copy of the fully composed matrix from the latest apply, which setPivot inverts to map a
	 * focus point into image space.
	 */
	private final Matrix lastMatrix = new Matrix();
	/**
	 * Bitmap size from the last apply that had a bitmap; its centre is the rotation pivot used in
	 * setPivot.
	 */
	private int imageWidth;
	private int imageHeight;
	private View view = null;

	public MatrixImagingModel() {
	}

	public MatrixImagingModel(View v) {
		view = v;
		// The scale detector needs the view's context, so pinch support exists only with this
		// constructor.
		scaleGestureDetector = new ScaleGestureDetector(v.getContext(), this);
	}

	public String serializeJson() {
		return matrixModel.serializeJson();
	}

	/**
	 * Decodes into a temporary MatrixModel and feeds its values through the sub-models, so the
	 * next apply writes them into the shared matrixModel. A JSON without a pivot leaves the
	 * current pivot as it is.
	 */
	public void deserializeJson(String json) {
		MatrixModel decoded = JSON.decode(json, MatrixModel.class);
		PointF pivot = decoded.getPivot();

		rotateModel.setRotate(decoded.getRotate());
		scaleModel.setScale(decoded.getScale());
		if (pivot != null) {
			scaleModel.setPivot(pivot.x, pivot.y);
		}
		translateModel.set(decoded.getX(), decoded.getY());
	}

	public RotateModel getRotateModel() {
		return rotateModel;
	}

	public ScaleModel getScaleModel() {
		return scaleModel;
	}

	public TranslateModel getTranslateModel() {
		return translateModel;
	}

	/* TOUCH Event */
	private boolean isTouchInZoom;
	private float touchX, touchY; /* ドラッグ時に前回描画時のポインタのX,Y座標 */
	/**
	 * Pointer count when tracking began; a move is applied only while the current count equals it,
	 * so adding or lifting a finger stops the drag.
	 */
	private int touchCount;
	private ScaleGestureDetector scaleGestureDetector;

	public boolean handleTouchEvent(MotionEvent event) {
		if (view == null) {
			return false;
		}
		final int cnt = event.getPointerCount();
		// Masking with 0xFF strips the pointer index bits, so ACTION_POINTER_DOWN matches for any
		// finger.
		final int action = event.getAction() & 0xFF;

		/* while zooming, every event goes to the gesture detector */
		if (isTouchInZoom) {
			scaleGestureDetector.onTouchEvent(event);
			// Lifting the last finger or a cancel commits the pinch scale through onScaleEnd and
			// leaves zoom mode.
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isTouchInZoom) {
				this.onScaleEnd(scaleGestureDetector);
			}
			return true;
		}

		switch (action) {
		// Records the start point and count, then falls through to the move case, where the delta
		// is zero and only a redraw results.
		case MotionEvent.ACTION_DOWN:
			Logger.d(TAG, "ACTION_DOWN count = [%d]", cnt);
			touchCount = cnt;
			touchX = event.getX();
			touchY = event.getY();
			if (isTouchInZoom) {
				isTouchInZoom = false;
				onScaleEnd(scaleGestureDetector);
			}
			/* falls through */

		case MotionEvent.ACTION_MOVE:
			if (touchCount == cnt) {
				// The delta is previous minus current, so its negation is the finger's travel;
				// moving from x 100 to 130 gives dX -30 and a translate of +30.
				float dX = touchX - event.getX();
				float dY = touchY - event.getY();
				touchX = event.getX();
				touchY = event.getY();
				translateModel.add(-dX, -dY);
				view.invalidate(); /* 再描画 */
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Logger.d(TAG, "ACTION_POINTER_DOWN count = [%d]", cnt);
			touchCount = cnt;
			if (2 <= cnt) {
				// Zoom mode starts only when the detector reports that it handled the second
				// finger.
				isTouchInZoom = scaleGestureDetector.onTouchEvent(event);
			}

			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void reset() {
		for (Model model : models) {
			model.reset();
		}
	}

	@Override
	public void next() {
	}
	
	public void stopAnimation() {
		matrixModel.stopAnimation();
	}

	@Override
	public boolean apply(Bitmap bitmap, Canvas canvas, Matrix matrix, Paint paint, boolean canvasClear) {
		for (Model model : models) {
			model.apply(bitmap, canvas, matrix, paint, canvasClear);
		}
		// Taken after every sub-model has run, so it holds the full transform that setPivot needs.
		lastMatrix.set(matrix);
		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}

		return true;
	}
	
	/* ScaleGesture callback */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Returning false keeps the detector's factor measured from the start of the gesture,
		// which is why offset multiplies it by the scale committed before the pinch.
		scaleModel.offset(detector.getScaleFactor());
		return false;
	}

	/**
	 * Moves the scale pivot to the pinch focus without a jump. The focus is mapped through the
	 * inverse of the last matrix and rotated about the bitmap centre to get image coordinates.
	 * Scaling by s about a pivot keeps that pivot fixed, so moving the pivot by d shifts the
	 * result by d·(1−s), and the translation is adjusted to cancel this. For example, scale 2 with
	 * the old pivot x at 100 and the new one at 60 gives dx 40 and a translate of -40.
	 */
	private void setPivot(PointF p) {
		PointF pivot = scaleModel.getPivot();
		float scale = scaleModel.getScale();
		if (pivot == null || lastMatrix == null) {
			// On the first pinch there is no pivot yet, so the screen point is used unchanged.
			scaleModel.setPivot(p.x, p.y);
		} else {
			float[] imagePoint = new float[] { p.x, p.y };
			Matrix inv = new Matrix();
			lastMatrix.invert(inv);
			inv.postRotate(rotateModel.getDegree(), imageWidth / 2f, imageHeight / 2f);
			inv.mapPoints(imagePoint);
			float dx = pivot.x - imagePoint[0];
			float dy = pivot.y - imagePoint[1];
			float x = dx * (1 - scale);
			float y = dy * (1 - scale);
			translateModel.add(x, y);
			scaleModel.setPivot(imagePoint[0], imagePoint[1]);
		}

		// Sends the raw focus (slot 0), the resulting pivot (slot 1) and the angle to App's debug
		// hooks.
		App.debugSetPoint(p, 0);
		App.debugSetPoint(scaleModel.getPivot(), 1);
		App.debugSetRotate(rotateModel.getDegree());
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		float x = detector.getFocusX();
		float y = detector.getFocusY();
		setPivot(new PointF(x, y));
		// start clears the working scale, so calcScale keeps using the committed scale until
		// onScale fires.
		scaleModel.start();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// end clamps and commits the working scale; clearing the flag sends touches back to the
		// drag path.
		scaleModel.end();
		isTouchInZoom = false;
	}
}
