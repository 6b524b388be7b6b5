/*
 * Mirrors one half of the image onto the other. next cycles through None, Left, Right, Top and
 * Bottom, then back to None. apply clips the canvas to the chosen half, clears it and draws the
 * bitmap flipped about its centre line. It draws straight onto the canvas instead of changing the
 * matrix, and does so only when canvasClear is set and the bitmap, canvas and paint are all
 * non-null.
 */
package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class MirrorModel implements Model {

	public static enum Type {
		None,
		Left,
		Right,
		Top,
		Bottom,
	}

	private Type type = Type.None;

	@Override
	public void reset() {
		type = Type.None;
	}

	@Override
	public void next() {
		Type[] vals = Type.values();
		// The modulo wraps Bottom back to None.
		type = vals[(type.ordinal() + 1) % vals.length];
	}

	@Override
	public boolean apply(Bitmap bitmap, Canvas canvas, Matrix matrix, Paint paint, boolean canvasClear) {
		if (!canvasClear || bitmap == null || canvas == null || paint == null)
			return true;

		final Matrix mirror = new Matrix();
		switch (type) {
		case Left:
			// Flipping x about width/2 maps x to width−x, so the left clip shows the right half
			// reversed.
			mirror.postScale(-1, 1, bitmap.getWidth() / 2, 0);
			canvas.clipRect(new Rect(0, 0, bitmap.getWidth() / 2, bitmap.getHeight()));
			// CLEAR mode empties the clipped half so that only the flipped bitmap remains there.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(bitmap, mirror, paint);
			break;
		case Right:
			mirror.postScale(-1, 1, bitmap.getWidth() / 2, 0);
			canvas.clipRect(new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight()));
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(bitmap, mirror, paint);
			break;
		case Top:
			mirror.postScale(1, -1, 0, bitmap.getHeight() / 2);
			canvas.clipRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() / 2));
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(bitmap, mirror, paint);
			break;
		case Bottom:
			mirror.postScale(1, -1, 0, bitmap.getHeight() / 2);
			canvas.clipRect(new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight()));
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(bitmap, mirror, paint);
			break;
		default:
			break;
		}

		return true;
	}
}
