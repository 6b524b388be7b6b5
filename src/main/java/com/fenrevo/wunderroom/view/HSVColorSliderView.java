/*
 * Draws a horizontal brightness slider for one color held as HSV, and lets touches pick its value.
 * onSizeChanged allocates a one-pixel-high strip, and createBitmap fills it with the current hue
 * and saturation ramping up in value. setColor and touches change colorHsv, pass the new color to
 * the listener and refill the strip. onDraw stretches the strip into a mask bitmap, then draws the
 * border and a pointer placed by the value.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevo.wunderroom.R;

public class HSVColorSliderView extends View {

	/**
	 * Hue, saturation and value, in the layout Color.colorToHSV uses; value starts at 1 and also
	 * places the pointer.
	 */
	private float[] colorHsv = { 0.0f, 0, 1 };

	private Rect dstRect;
	private Bitmap bitmap;
	private Rect srcRect;

	private Point pickerPointerSize;

	private Bitmap pickerPointer;

	private Bitmap barImage;

	private Paint barXferPaint;

	private Canvas barCanvas;

	private Bitmap barBorderImage;

	public HSVColorSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public HSVColorSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public HSVColorSliderView(Context context) {
		super(context);
		initialize(context, null);
	}

	public interface OnColorSelectedListener {

		void onColorSelected(HSVColorSliderView sourceView, int color);

	}

	private OnColorSelectedListener onColorSelectedListener;

	private void initialize(Context context, AttributeSet attrs) {
		setClickable(true);
		setFocusableInTouchMode(true);

		pickerPointer = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_picker_slider);

		pickerPointerSize = new Point(pickerPointer.getWidth(),
				pickerPointer.getHeight());

		// The mask is decoded mutable because barCanvas draws the gradient into it on every
		// onDraw.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inMutable = true;

		barImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_picker_slider_mask, opt);

		barXferPaint = new Paint();
		// SRC_IN keeps the mask's alpha, so the drawn gradient shows only where the mask is
		// opaque.
		barXferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		barCanvas = new Canvas(barImage);

		barBorderImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_picker_slider_border);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.onColorSelectedListener = listener;
	}

	/**
	 * With keepValue the slider's current brightness survives, and only hue and saturation come
	 * from color. The listener is called even when nothing changed.
	 */
	public void setColor(int color, boolean keepValue) {
		float oldValue = colorHsv[2];
		Color.colorToHSV(color, colorHsv);

		if (keepValue) {
			colorHsv[2] = oldValue;
		}

		if (onColorSelectedListener != null) {
			onColorSelectedListener.onColorSelected(this,
					Color.HSVToColor(colorHsv));
		}

		createBitmap();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs: width is the border image plus one pointer width, and height
		// is the pointer height.
		super.onMeasure(MeasureSpec.makeMeasureSpec(barBorderImage.getWidth()
				+ pickerPointerSize.x, MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(pickerPointerSize.y, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// For example, a 300-pixel view with a 20-pixel pointer gives a 260-pixel bar, so
			// value 0.5 puts the pointer's left edge at 10 + 130 = 140.
			float x = colorHsv[2] * getBarColorWidth();
			float y = (pickerPointer.getHeight() - barBorderImage
					.getHeight()) / 2.0f;
			barCanvas.drawBitmap(bitmap, srcRect, dstRect, barXferPaint);
			canvas.drawBitmap(barImage,
					(barBorderImage.getWidth() - barImage.getWidth()) / 2,
					(pickerPointer.getHeight() - barImage.getHeight()) / 2,
					null);
			canvas.drawBitmap(barBorderImage, 0, y, null);
			canvas.drawBitmap(pickerPointer, pickerPointerSize.x / 2.0f + x, 0,
					null);
		}
	}

	private int getBarColorWidth() {
		return getWidth() - pickerPointerSize.x * 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		srcRect = new Rect(0, 0, w, 1);
		dstRect = new Rect(0, 0, w, h);

		bitmap = Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888);
		pixels = new int[w];

		createBitmap();
	}

	private int[] pixels;

	private void createBitmap() {
		if (bitmap != null) {
			int w = bitmap.getWidth();
			float[] hsv = { colorHsv[0], colorHsv[1], 1 };
			float value = 0;
			// value is raised before each pixel, so a 4-pixel strip gets values 0.25, 0.5, 0.75
			// and 1.0 and does not start at black.
			float valueStep = 1.0f / w;
			for (int x = 0; x < w; ++x) {
				value += valueStep;
				hsv[2] = value;
				pixels[x] = Color.HSVToColor(hsv);
			}
			bitmap.setPixels(pixels, 0, w, 0, 0, w, 1);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			// x is clamped to the strip, so value stays between 0 and (w-1)/w; on a 200-pixel
			// strip a touch at 250 gives 199/200 = 0.995.
			x = Math.max(0, Math.min(bitmap.getWidth() - 1, x));
			float value = (float) x / bitmap.getWidth();
			if (colorHsv[2] != value) {
				colorHsv[2] = Math.max(Math.min(value, 1.0f), 0.0f);
				if (onColorSelectedListener != null) {
					onColorSelectedListener.onColorSelected(this,
							Color.HSVToColor(colorHsv));
				}
				createBitmap();
				invalidate();
			}
			return true;
		}

		return super.onTouchEvent(event);
	}

}
