/*
 * Shows a draggable resize frame whose drawing and every touch event are handed to a ResizeFocus
 * set up in crop mode. setup passes it the clip frame, starting rectangle, aspect lock and minimum
 * size, and getCropRect reads back its current rectangle. While visible, the view asks its parent
 * InterruptTouchLayout to route touches to it.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CropView extends View {

    private ResizeFocus resizeFocus = new ResizeFocus();
    private Rect drawingViewRect = new Rect();

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This is skipped in the layout editor; otherwise the view's current drawing bounds are
        // written into a reused Rect on each draw and the frame is drawn against them.
        if (!isInEditMode()) {
            getDrawingRect(drawingViewRect);
            resizeFocus.draw(canvas, drawingViewRect);
        }
    }

    public void setup(Rect clipFrame, RectF resizeRect, boolean keepAspect, float minW, float minH) {
        resizeFocus.setup(this, clipFrame, resizeRect, ResizeFocus.Type.Crop, keepAspect, minW, minH);
    }

    public RectF getCropRect() {
        return resizeFocus.getResizeRect();
    }

    @Override
    public void setVisibility(int pVisibility) {
        // The parent must be an InterruptTouchLayout or this cast throws. Becoming visible makes
        // this view the parent's touch capture view and raises it above its siblings; any other
        // visibility clears the capture.
        InterruptTouchLayout parent = (InterruptTouchLayout) getParent();
        super.setVisibility(pVisibility);
        if (pVisibility == View.VISIBLE) {
            parent.setTouchCaptureView(this);
            bringToFront();
        } else {
            parent.setTouchCaptureView(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return resizeFocus.handleTouchEvent(event);
    }

    public void resize(int width, int height) {
        // This requires margin layout params from the parent; setting them again requests a new
        // layout at the given pixel size.
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParam.width = width;
        layoutParam.height = height;
        setLayoutParams(layoutParam);
    }
}
