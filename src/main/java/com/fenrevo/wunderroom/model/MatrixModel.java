/*
 * Holds the composed transform state, made of a rotation in degrees, a uniform scale with an
 * optional pivot, and a translation, and builds a Matrix from it. Setters that take an animate
 * flag keep the old value in a FloatAnimator, so apply can draw in-between values over several
 * frames. Plain setters and stopAnimation drop the animators. apply posts the rotation about the
 * bitmap centre, then the scale about the pivot, then the translation, so the translation is in
 * screen units and is not scaled. The object is encoded with JSONIC, and MatrixImagingModel
 * decodes it back.
 */
package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.fenrevo.wunderroom.FloatAnimator;

import jp.co.velvirix.util.Logger;

import net.arnx.jsonic.JSON;

public class MatrixModel implements Model {

	private float degree;
	private float scale;
	private float x;
	private float y;
	private PointF pivot;
	
	/**
	 * Non-null while an animation toward the current degree runs; apply drops it once the animated
	 * value equals the target.
	 */
	private FloatAnimator rotateAnimator;

	private FloatAnimator translateAnimator;

	private FloatAnimator scaleAnimator;

	public String serializeJson() {
		String json = JSON.encode(this);
		Logger.d("MatrixModel", "serialize = [%s]", json);
		return json;
	}

	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}
	public void setY(float y) {
		this.y = y;
	}

	public float getRotate() {
		return degree;
	}

	public void setRotate(float degree) {
		this.degree = degree;
		this.rotateAnimator = null;
	}
	
	public void setRotate(float newDegree, boolean animate) {
		// With the same value there is nothing to animate, and a call without animation also
		// cancels any running one.
		if (degree== newDegree) {
			if (!animate) {
				this.rotateAnimator = null;
			}
			return;
		}
		final float preDegree = this.degree;
		
		setRotate(newDegree);
		if (animate) {
			// A falling angle starts 360 lower so the start lies below the target; for example,
			// 270 to 0 starts at -90, a quarter turn away.
			if (preDegree < degree) {
				this.rotateAnimator = new FloatAnimator(preDegree);
			} else {
				this.rotateAnimator = new FloatAnimator(preDegree - 360f);
			}
		}
	}
	
	public void setScale(float newScale) {
		this.scale = newScale;
		this.scaleAnimator = null;
	}
	
	public void setScale(float newScale, boolean animate) {
		if (scale == newScale) {
			if (!animate) {
				this.scaleAnimator = null;
			}
			return;
		}
		final float preScale = this.scale;
		
		setScale(newScale);
		if (animate) {
			scaleAnimator = new FloatAnimator(preScale);
		}
	}

	public float getScale() {
		return scale;
	}

	/* Scale */
	public void setPivot(PointF p) {
		this.pivot = p;
	}

	public PointF getPivot() {
		return pivot;
	}

	@Override
	public void reset() {
		// The pivot is kept; only position, angle and scale go back to identity.
		this.x = this.y = this.degree = 0.0f;
		this.scale = 1f;
		stopAnimation();
	}

	@Override
	public void next() {
	}

	public void setScale(float newScale, PointF pivot) {
		this.scale = newScale;
		this.pivot = pivot;
		scaleAnimator = null;
	}

	public void setScale(float newScale, PointF pivot, boolean animate) {
		// The pivot is stored even when the scale is unchanged, so a new pinch pivot still takes
		// effect.
		this.pivot = pivot;
		if (this.scale == newScale) {
			if (!animate) {
				scaleAnimator = null;
			}
			return;
		}
		if (animate) {
			scaleAnimator = new FloatAnimator(this.scale);
		} else {
			scaleAnimator = null;
		}
		this.scale = newScale;
	}

	public void setTranslate(float x, float y) {
		this.x = x;
		this.y = y;
		translateAnimator = null;
	}
	
	public void setTranslate(float x, float y, boolean animate) {
		if (this.x == x && this.y == y) {
			if (!animate) {
				translateAnimator = null;
			}
			return;
		}
		final float[] preXY = new float[] { this.x, this.y };
		setTranslate(x, y);
		if (animate) {
			translateAnimator = new FloatAnimator(preXY);
		}
	}

	/**
	 * A relative move; since it goes through setTranslate, any translate animation is cancelled.
	 */
	public void addTranslate(float x, float y) {
		setTranslate(this.x + x, this.y + y);
	}
	
	public void stopAnimation() {
		this.rotateAnimator = null;
		this.translateAnimator = null;
		this.scaleAnimator = null;
	}

	@Override
	public boolean apply(Bitmap bitmap, Canvas canvas, Matrix matrix, Paint paint, boolean canvasClear) {
		/* rotate */
		float calcRotate = degree;
		if (rotateAnimator != null) {
			calcRotate = rotateAnimator.getValue(calcRotate);
			// The animator is dropped once it returns exactly the target value; the other two
			// animators are handled the same way.
			if (calcRotate == degree) {
				rotateAnimator = null;
			}
		}
		matrix.postRotate(calcRotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

		/* scale */
		float calcScale = scale;
		if (scaleAnimator != null) {
			calcScale = scaleAnimator.getValue(calcScale);
			if (calcScale == scale) {
				scaleAnimator = null;
			}
		}
		if (pivot == null) {
			// With no pivot, the bitmap centre is used and stored; integer division rounds odd
			// sizes down, so width 101 gives 50.
			pivot = new PointF(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
		matrix.postScale(calcScale, calcScale, pivot.x, pivot.y);

		/* translate */
		float[] calcXY = { x, y };
		if (translateAnimator != null) {
			calcXY = translateAnimator.getValue(calcXY);
			if (calcXY[0] == x && calcXY[1] == y) {
				translateAnimator = null;
			}
		}
		matrix.postTranslate(calcXY[0], calcXY[1]);

		return false;
	}
}
