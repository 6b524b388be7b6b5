/*
 * Draws a square workspace: a fill colour or a stretched background bitmap first, then a
 * foreground bitmap placed by two matrices, all clipped to the view rectangle. When the view is
 * resized, it shrinks its layout parameters to a square of the shorter side, records that square
 * and reports it to a listener. Touch gestures go to a MatrixImagingModel built on this view, but
 * only while touch handling is enabled. Redraws can be batched: between lockInvalidate and the
 * matching unlockInvalidate, invalidate only records a request, and one redraw is issued when the
 * last lock is released. The view recycles the bitmaps it holds when they are replaced.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevo.wunderroom.model.MatrixImagingModel;

import jp.co.velvirix.util.Logger;

public class WorkspaceView extends View {
	/**
	 * With this flag set, the constants below resolve to 512, 2160, 1080 and a zoom limit of
	 * 10800.
	 */
	public static final boolean USE_LARGE_IMAGE = true;
	public static final int PREVIEW_IMAGE_SIZE = USE_LARGE_IMAGE ? 512 : 1080;
	public static final int LOAD_IMAGE_SIZE = USE_LARGE_IMAGE ? 2160 : 1080;
	public static final int FINAL_IMAGE_SIZE = USE_LARGE_IMAGE ? 1080 : 1080;
	public static final float MAX_IMAGE_ZOOM = USE_LARGE_IMAGE ? 10800.0f : 4;
	private static final String TAG = WorkspaceView.class.getSimpleName();
    /**
     * Built once per view and given this view; touch events and clearAnimation are delegated to
     * it.
     */
    private final MatrixImagingModel matrixImagingModel	= new MatrixImagingModel(this);
    private OnSizeChangedListener onSizeChangedListener;
	private boolean enableTouchAction = false;
    /**
     * Square drawing area, null until the first size change; while it is null drawTo draws
     * nothing.
     */
    private Rect rcView;
    private Paint paint;

    private Bitmap foregroundImage = null;
    private final Matrix foregroundMatrix = new Matrix();
    private final Matrix foregroundCanvasMatrix = new Matrix();

    private int backgroundColor = Color.TRANSPARENT;
    private Bitmap backgroundImage = null;

    /**
     * Nesting depth of lockInvalidate calls; invalidate is deferred while it is above zero, and
     * requestInvalidate remembers that a deferred redraw is owed.
     */
    private int lockInvalidateCount = 0;
    private boolean requestInvalidate = false;

    /**
     * Forces the view square: a 1080×1920 view gets 1080×1080 layout parameters, rcView becomes
     * (0,0,1080,1080) and the listener receives 1080, 1080.
     */
    private Runnable sizeAdjustRunnable = new Runnable() {
        @Override
        public void run() {
            int width = getWidth();
            int height = getHeight();
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Without layout parameters, the current size is used as the starting point, and the
            // squared result is still applied with setLayoutParams.
            if (lp == null) lp = new ViewGroup.LayoutParams(width, height);
            if ( width < height ) {
                lp.height = lp.width = width;
            }
            else {
                lp.height = lp.width = height;
            }
            Logger.d(TAG, "onSizeChanged: width = [%d], height = [%d]", lp.width, lp.height);
            setLayoutParams(lp);

            // ビューのサイズ
            rcView = new Rect( 0, 0, lp.width, lp.height);
            if ( onSizeChangedListener != null ) {
                onSizeChangedListener.onSizeChanged(WorkspaceView.this, rcView.width(), rcView.height());
            }
        }
    };

    /**
     * Thread that constructed the view; unlockInvalidate compares against it to choose between
     * invalidate and postInvalidate.
     */
    private final Thread uiThread;
    public WorkspaceView(Context context) {
        super(context);
        uiThread = Thread.currentThread();
        initialize();
    }

    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiThread = Thread.currentThread();
        initialize();
    }

    public WorkspaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiThread = Thread.currentThread();
        initialize();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener l) {
        onSizeChangedListener = l;
    }

    private void initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setAntiAlias(true);
        // Needed so onDraw is called for this view.
        setWillNotDraw(false);
    }

    public static interface OnSizeChangedListener {
        void onSizeChanged(WorkspaceView imageView, int width, int height);
    }

    public MatrixImagingModel getMatrixImagingModel() {
        return matrixImagingModel;
    }

    public Paint getPaint() { return paint; }


    public Bitmap getForegroundImage() { return foregroundImage; }

    /**
     * Calls nest: each lockInvalidate needs one unlockInvalidate, and redraws stay deferred until
     * the count returns to zero.
     */
    protected void lockInvalidate() {
        synchronized(this) {
            lockInvalidateCount++;
        }
    }
    protected void unlockInvalidate() {
        synchronized (this) {
            if (lockInvalidateCount > 0) {
                lockInvalidateCount--;
                // Only the call that releases the last lock fires the redraw, and only if
                // invalidate was called meanwhile; postInvalidate is used when called off the
                // construction thread.
                if (lockInvalidateCount == 0 && requestInvalidate) {
                    requestInvalidate = false;
                    if (Thread.currentThread() == uiThread) {
                        invalidate();
                    } else {
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Overridden so that every setter below defers its redraw while the view is locked.
     */
    @Override
    public void invalidate() {
        if (lockInvalidateCount == 0) {
            super.invalidate();
        }
        else {
            requestInvalidate = true;
        }
    }


    /**
     * Takes ownership of bmp: the previous foreground bitmap is recycled first, so callers must
     * not keep drawing with it.
     */
    public void setForegroundImage(Bitmap bmp) {
        destroyForegroundImage();
        foregroundImage = bmp;
        invalidate();
    }

    /**
     * The values are copied into the field, so later changes to the argument have no effect; null
     * resets to identity, which draws the bitmap at its natural size at the top-left.
     */
    public void setForegroundMatrix(Matrix matrix) {
        if ( matrix == null ) {
            foregroundMatrix.reset();
        }
        else {
            foregroundMatrix.set(matrix);
        }
        invalidate();
    }
    /**
     * Returns the live field: changes made through it show at the next draw but do not by
     * themselves trigger one.
     */
    public Matrix getForegroundMatrix() {
        return foregroundMatrix;
    }
    /**
     * Concatenated onto the canvas around the foreground draw, so it transforms the bitmap after
     * foregroundMatrix has; null resets it.
     */
    public void setForegroundCanvasMatrix(Matrix matrix) {
        if ( matrix == null ) {
            foregroundCanvasMatrix.reset();
        }
        else {
            foregroundCanvasMatrix.set(matrix);
        }
        invalidate();
    }

    public void destroyForegroundImage() {
        if ( foregroundImage != null ) {
            foregroundImage.recycle();
            foregroundImage = null;
        }
    }


    /**
     * Same ownership rule as the foreground: the old background bitmap is recycled.
     */
    public void setBackgroundImage(Bitmap bmp) {
        destroyBackgroundImage();
        backgroundImage = bmp;
        invalidate();
    }
    public void destroyBackgroundImage() {
        if ( backgroundImage != null ) {
            backgroundImage.recycle();
            backgroundImage = null;
        }
    }


    /**
     * Replaces any background image with a plain colour that drawBackground paints, without
     * calling the View implementation.
     */
    @Override
    public void setBackgroundColor(int color) {
        destroyBackgroundImage();
        backgroundColor = color;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Rect getViewRect() { return rcView; }


    /**
     * Clears any invalidation locks still held before drawing, so invalidate calls made after a
     * draw take effect at once.
     */
    @Override
    protected void onDraw(Canvas canvas) {
		lockInvalidateCount = 0;

        super.onDraw(canvas);

        drawTo(canvas);
    }

    /**
     * Both layers are clipped to rcView, so nothing is drawn outside the square.
     */
    protected void drawTo(Canvas canvas) {
        if ( rcView != null ) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(rcView);

            drawBackground(canvas, rcView);
            drawForeground(canvas, rcView);

            canvas.restore();
        }
    }


    protected void drawBackground(Canvas canvas, Rect viewRect) {
    	drawBackground(canvas, viewRect, paint, backgroundColor, backgroundImage);
    }
    /**
     * The colour is painted first and shows through transparent pixels; the bitmap is then
     * stretched over the whole view rectangle regardless of its aspect ratio.
     */
    protected void drawBackground(Canvas canvas, Rect viewRect, Paint paint, int backgroundColor, Bitmap backgroundImage) {
    	canvas.drawColor(backgroundColor);
        if ( backgroundImage != null ) {
            Rect rcSrc = new Rect(0,0, backgroundImage.getWidth(), backgroundImage.getHeight());
            canvas.drawBitmap(backgroundImage, rcSrc, viewRect, paint);
        }
    }





    protected void drawForeground(Canvas canvas, Rect viewRect) {
        // 座標を変換
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.concat(foregroundCanvasMatrix);
        drawForeground(canvas, viewRect, paint, foregroundImage, foregroundMatrix);
        canvas.restore();

    }

    protected void drawForeground(Canvas canvas, Rect viewRect, Paint paint, Bitmap foregroundImage, Matrix foregroundMatrix) {
        if ( foregroundImage != null ) {
            canvas.drawBitmap(foregroundImage, foregroundMatrix, paint);
        }

    }


    /**
     * タッチによる画像の移動・拡大縮小を可能にするか
     */
    public void setTouchActionEnabled(boolean isEnable) {
        enableTouchAction = isEnable;
	}

    /**
     * Applies the requested size directly; if the size changes, onSizeChanged squares it again to
     * the shorter side.
     */
    public void setSize(int newWidth, int newHeight) {
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	lp.width = newWidth;
    	lp.height = newHeight;
    	setLayoutParams(lp);
    }

    /**
     * The runnable runs at once and is also posted to the message queue to run again, so the
     * listener is notified twice for one size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeAdjustRunnable.run();
        post(sizeAdjustRunnable);
    }


    /**
     * 画像に対してタッチを行う
	 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets other handlers receive the event; otherwise the
        // model's result decides whether the gesture is consumed.
        if ( !enableTouchAction ) return false;

		if ( matrixImagingModel.handleTouchEvent(event) ) {
        	return true;
		}
		return false;
	}

	/**
	 * Stops only the model's animation, without calling the View implementation.
	 */
	@Override
	public void clearAnimation() {
		matrixImagingModel.stopAnimation();
	}
}
