/*
 * A square color wheel: the wheel bitmap is drawn scaled into a centred square, with a pointer
 * bitmap centred on the last selected point. A touch down or move is mapped into wheel-bitmap
 * pixels through scale and the pixel there is read. If that pixel is not Color.TRANSPARENT, the
 * pointer moves and the color is reported to the listener. onSizeChanged sets the square and
 * scale, and selects the centre if nothing has been selected yet.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevo.wunderroom.R;

import jp.co.velvirix.util.Logger;

public class HSVColorPickerView extends View {

    private OnColorSelectedListener onColorSelectedListener;

    private Paint pointerPaint = new Paint();
    private Bitmap pickerWheel;
    private Bitmap pickerPointer;
    private Point pickerPointerSize;
    /**
     * This is wheel-bitmap pixels per view pixel; it stays 1 until onSizeChanged runs.
     */
    private float scale;

    /**
     * The point is in view coordinates, and (0,0) counts as no selection yet.
     */
    private PointF selectedPoint = new PointF();

    public HSVColorPickerView(final Context context) {
        super(context);
        init();
    }

    public HSVColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HSVColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusableInTouchMode(true);

        this.scale = 1.0f;

        this.pickerWheel = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_rainbow_white);
        this.pickerPointer = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_picker_pointer);

        this.pickerPointerSize = new Point(this.pickerPointer.getWidth(), this.pickerPointer.getHeight());
    }

    private final Rect rect = new Rect();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 10-pixel margin is kept and the square is never wider than the wheel bitmap. For
        // example, an 800x600 view with a 500-wide wheel gives a 500-pixel square at (150, 50)
        // with scale 1.
        final int size = Math.min(w - 10, h - 10);
        final int wheelWidth = this.pickerWheel.getWidth();
        final int width = Math.min(size, wheelWidth);

        final int l = (w - width) / 2;
        final int t = (h - width) / 2;

        rect.set(l, t, l + width, t + width);
        // One factor serves both axes, so the wheel bitmap is expected to be square.
        this.scale = (float) wheelWidth / rect.width();

        // Only the first layout picks the centre; later resizes keep the old point. If the centre
        // pixel is transparent, the point stays at (0,0).
        if (selectedPoint.x == 0 && selectedPoint.y == 0) {
            select(rect.centerX(), rect.centerY());
        }
    }

    public void setOnColorSelectedListener(final OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
    }

    public void setColor(int color) {
        invalidate();
    }

    // #######################################
    // ## DRAWING
    // #######################################

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(this.pickerWheel, null, rect, this.pointerPaint);
        // The pointer is centred on the point by subtracting half its size, truncated to whole
        // pixels.
        canvas.drawBitmap(this.pickerPointer, (int) (selectedPoint.x - pickerPointerSize.x / 2f), (int) (selectedPoint.y - pickerPointerSize.y / 2f), pointerPaint);
    }

    // #######################################
    // ## MEASURING
    // #######################################

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view always measures square at the smaller offered size, whatever the spec mode.
        final int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    // #######################################
    // ## COLOR SELECTION
    // #######################################

    public int getColorForPoint(int x, int y) {

        // For example, with scale 2 and rect.left 100, x = 150 maps to 100. Points outside the
        // bitmap return TRANSPARENT, the same value select treats as no color.
        final int newX = (int) ((x - rect.left) * scale);
        final int newY = (int) ((y - rect.top) * scale);
        Logger.d("PICKER", "(x, y) = (%d, %d), new = (%d, %d)", x, y, newX, newY);
        if (newX >= 0 && newY >= 0 && pickerWheel.getWidth() > newX && pickerWheel.getHeight() > newY) {
            return pickerWheel.getPixel(newX, newY);
        } else {
            return Color.TRANSPARENT;
        }
    }

    private void select(float x, float y) {

        // Retrieve color at selected place
        int color = getColorForPoint((int) x, (int) y);
        // A transparent pixel, inside or outside the wheel, leaves the selection unchanged and
        // fires no callback.
        if (color != Color.TRANSPARENT) {

            Logger.d("PICKER", "color = [0x%08X]", color);

            // Set selected point
            this.selectedPoint.set(x, y);

            // Update color at the view
            if (this.onColorSelectedListener != null) {
                this.onColorSelectedListener.onColorSelected(this, color);
            }

            invalidate();
        }
    }

    // #######################################
    // ## TOUCH
    // #######################################

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean handled = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = true;
            // There is no break, so DOWN falls through and a tap selects at once, just like a
            // move.
            case MotionEvent.ACTION_MOVE:
                select(event.getX(), event.getY());
                handled = true;
                break;
            default:
                // Other actions, including UP, go to View's handling, which performs the click
                // because the view is clickable.
                handled = super.onTouchEvent(event);
        }

        return handled;
    }

    // #######################################
    // ## LISTENER
    // #######################################

    public interface OnColorSelectedListener {
        /**
         * Receives an ARGB pixel from the wheel bitmap, which is never Color.TRANSPARENT.
         */
        public void onColorSelected(final HSVColorPickerView colorPickerView, final int newColor);
    }
}
