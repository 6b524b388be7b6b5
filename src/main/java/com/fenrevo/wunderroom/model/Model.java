/*
 * Contract for an image effect that can be reset, stepped to its next mode and applied to a draw.
 */
package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public interface Model {

	public void reset();

	public void next();

	public boolean apply(Bitmap bitmap, Canvas canvas, Matrix matrix, Paint paint, boolean canvasClear);
}
