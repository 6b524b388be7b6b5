/*
 * Manages a stack of bitmap stamps placed over an image: it creates stamps from drawable
 * resources, keeps them ordered front to back, routes touches to the selected one, records an undo
 * history and draws them. Each Stamp keeps its geometry in a ResizeFocus, which handles touches,
 * and copies translation, scale and rotation into a MatrixImagingModel that builds the drawing
 * matrix. The first list element is the topmost, and a stamp that becomes active is moved there;
 * hit tests walk the list forward while drawing walks it backward. Non-active stamps are drawn
 * once into a cached bitmap that is discarded when the selection changes or a stamp is added.
 */
package com.fenrevo.wunderroom.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevo.wunderroom.view.ResizeFocus;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

import jp.co.velvirix.util.ReferenceBitmap;

public class StampModel implements Model {

    private static final String TAG = StampModel.class.getSimpleName();

    private static final boolean ENABLE_CACHE = true;

    /**
     * One undo step, replayed by undo. The flag names the action undo performs: STATE restores the
     * stamp's serialized geometry, REMOVE takes out a stamp that add inserted, and ADD puts back
     * one that removeActive took out.
     */
    private static class History {
        public static final int STATE = 0;
        public static final int REMOVE = 1;
        public static final int ADD = 2;

        public final int flag;
        public final Stamp stamp;

        // state
        public final String stateJson;

        public History (Stamp stamp, int flag) {
            this.stamp = stamp;
            this.flag = flag;

            // Only STATE entries need a snapshot, and it is taken now, before the touch gesture
            // that follows changes the stamp.
            switch (flag) {
            case STATE:
                this.stateJson = stamp.getStateJson();
                break;
            default:
                this.stateJson = null;
            }
        }
    }

    /**
     * One placed image. Its ResizeFocus holds the position, rotation and scale, and every change
     * made through it is followed by sync so the MatrixImagingModel used for drawing matches.
     */
    public static class Stamp {
        private final View view;
        private final int resId;
        private ReferenceBitmap image;

        private MatrixImagingModel matrixImagingModel;
        private ResizeFocus resizeFocus = null;

        public Stamp(final View view, Rect screenRect, ReferenceBitmap stampImage, int resId) {
            this.view = view;
            this.resId = resId;

            image = stampImage;
            // Paired with image.release() in release; the same ReferenceBitmap may be shared by
            // several stamps through createStamp's cache.
            this.image.mark();

            matrixImagingModel = new MatrixImagingModel(view);

            final ScaleModel scaleModel = matrixImagingModel.getScaleModel();
            scaleModel.setScaleLimit(0.05f, 100f);

            Bitmap bitmap = image.getBitmap();

            resizeFocus = new ResizeFocus();
            resizeFocus.setup(
                    view,
                    null,
                    new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight()),
                    ResizeFocus.Type.ResizeWithRotate,
                    true,
                    100f, 100f);

            // The starting size is 30% of the view width: a 360-pixel-wide image in a 1080-pixel
            // view gets scale 1080 / 360 * 0.3 = 0.9.
            resizeFocus.setScale( ((float)screenRect.width() / (float)bitmap.getWidth()) * 0.3f );

            sync();
        }

        public String getStateJson() {
            return matrixImagingModel.serializeJson();
        }

        /**
         * Works in the reverse direction of sync: the saved JSON is loaded into the matrix model
         * first, then its translation, rotation and scale are pushed back into the ResizeFocus so
         * later touches continue from the restored geometry.
         */
        public void restoreState(String stateJson) {
            matrixImagingModel.deserializeJson(stateJson);

            final TranslateModel translateModel = matrixImagingModel.getTranslateModel();
            final RotateModel rotateModel = matrixImagingModel.getRotateModel();
            final ScaleModel scaleModel = matrixImagingModel.getScaleModel();

            resizeFocus.updateResizeRotate(
                    translateModel.getX(),
                    translateModel.getY(),
                    rotateModel.getDegree(),
                    scaleModel.getScale());
        }

        /**
         * Screen-space bounding box: the bitmap bounds mapped through the current matrix, which
         * for a rotated stamp is the axis-aligned box around the rotated image.
         */
        public RectF getRect() {
            Bitmap bitmap = image.getBitmap();
            RectF dstRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            getMatrix().mapRect(dstRect);
            return dstRect;
        }

        public Matrix getMatrix() {
            Matrix matrix = new Matrix();
            matrixImagingModel.apply(image.getBitmap(), null, matrix, null, false);
            return matrix;
        }

        public ResizeFocus getResizeFocus() {
            return resizeFocus;
        }

        public void draw(Canvas canvas, Paint paint, boolean active) {
            Bitmap bitmap = image.getBitmap();

            Matrix matrix = new Matrix();
            matrixImagingModel.apply(bitmap, canvas, matrix, paint, true);
            canvas.drawBitmap(bitmap, matrix, paint);

            if (active == true) {
                resizeFocus.draw(canvas, null);
            }
        }

        /**
         * Only the left and top of the focus rectangle become the translation; scale and rotation
         * are copied as they are.
         */
        private void sync() {
            final RectF rect = resizeFocus.getResizeRect();
            final float rotate = resizeFocus.getRotate();
            final float scale = resizeFocus.getScale();

            matrixImagingModel.getTranslateModel().set(rect.left, rect.top);
            matrixImagingModel.getScaleModel().setScale(scale);
            matrixImagingModel.getRotateModel().setRotate(rotate);
        }

        public void handleTouchEvent(MotionEvent ev) {
            resizeFocus.handleTouchEvent(ev);
            sync();
        }

        public void setTranslate(int x, int y) {
            resizeFocus.moveBy(x, y);
            sync();
        }

        /**
         * After this the image field is null, so the stamp must not be drawn or measured again;
         * undo calls it only for stamps it drops from the list.
         */
        public void release() {
            image.release();
            image = null;
            System.gc();
        }
    }

    private final LinkedList<Stamp> stampList = new LinkedList<Stamp>();
    private Stamp activeStamp = null;
    private Paint stampFocusPaint = new Paint();
    private boolean active;

    /**
     * Undo stack: entries are appended at the end and undo takes them from the end.
     */
    private Deque<History> histories = new LinkedList<History>();

    /**
     * Template for tap-to-place: a down event on empty space creates another stamp from this one's
     * view and resource.
     */
    private Stamp lastAddStamp = null;
    /**
     * Bitmaps keyed by drawable resource id, shared by every stamp made from that resource.
     */
    private final SparseArray<ReferenceBitmap> stampCache = new SparseArray<ReferenceBitmap>();

    /**
     * The non-active stamps rendered together; null means the next drawing apply must rebuild it.
     */
    private Bitmap cachedImage;

    public StampModel() {
        stampFocusPaint.setColor(Color.WHITE);
        stampFocusPaint.setStrokeWidth(10f);
        stampFocusPaint.setStyle(Paint.Style.STROKE);

        active = false;
    }

    private void addHistory(Stamp stamp, int flag) {
        histories.add(new History(stamp, flag));
    }

    /**
     * activeStamp is cleared first so that setActiveStamp sees a change for any non-null new
     * active stamp and drops the cache.
     */
    public void undo() {
        if (canUndo() == true) {
            History history = histories.pollLast();
            Stamp newActiveStamp = history.stamp;

            activeStamp = null;
            switch (history.flag) {
            case History.STATE:
                history.stamp.restoreState(history.stateJson);
                break;
            // Undoes an add: the stamp leaves the list and its bitmap reference is released, and
            // the new front stamp, if any, becomes active.
            case History.REMOVE:
                stampList.remove(history.stamp);
                history.stamp.release();

                if (stampList.isEmpty() == true) {
                    newActiveStamp = null; 
                } else {
                    newActiveStamp = stampList.getFirst();
                }
                break;
            // Undoes a removal: the stamp, which still holds its bitmap, goes back on top.
            case History.ADD:
                stampList.addFirst(history.stamp);
                break;
            }

            setActiveStamp(newActiveStamp);
        }
    }

    public boolean canUndo() {
        return !histories.isEmpty();    
    }

    public Stamp createStamp(final View view, int resId) {
        Rect screenRect = new Rect(0, 0, view.getWidth(), view.getHeight());

        final Context context = view.getContext();

        ReferenceBitmap refBitmap = stampCache.get(resId);

        // Reloads when the resource is not cached or the cached wrapper has no bitmap. The cast
        // requires a BitmapDrawable; any other drawable type throws ClassCastException.
        if (refBitmap == null || refBitmap.getBitmap() == null) {
            Drawable drawable = context.getResources().getDrawable(resId);
            refBitmap = new ReferenceBitmap(((BitmapDrawable) drawable).getBitmap());
            stampCache.append(resId, refBitmap);
        }

        return new Stamp(view, screenRect, refBitmap, resId);
    }

    /**
     * Because the list runs front to back, this returns the topmost stamp whose focus reports a
     * hit; a hit code of 0 means a miss.
     */
    public Stamp find(float x, float y) {
        for (Stamp stamp: stampList) {
            final ResizeFocus resizeFocus = stamp.getResizeFocus();
            if (resizeFocus.getHit(x, y) != 0) {
                return stamp;
            }
        }

        return null;
    }

    /**
     * Returns false only when the model is inactive, or when a down on empty space has no stamp to
     * copy; every other event, including unhandled actions, is reported as consumed.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        if (active == false) {
            return false;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            if (activeStamp != null) {
                activeStamp.handleTouchEvent(ev);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            {
                final Stamp stamp = find(ev.getX(), ev.getY());
                if (stamp == null) {
                    if (lastAddStamp == null) {
                        return false;
                    }

                    final Stamp newStamp = createStamp(lastAddStamp.view, lastAddStamp.resId);
                    add(newStamp);
                    setActiveStamp(newStamp);

                    // Centers the new stamp on the touch: with the touch at (500, 400) and the
                    // stamp's box centered at (200, 150), it moves by (300, 250).
                    final RectF rcStamp = newStamp.getRect();
                    newStamp.setTranslate((int)(ev.getX() - rcStamp.centerX()), (int)(ev.getY() - rcStamp.centerY()));
                } else {
                    final boolean isAlreadyActive = (activeStamp == stamp);
                    setActiveStamp(stamp);

                    // The snapshot is taken before any movement, so undo returns the stamp to
                    // where it was at touch-down.
                    addHistory(activeStamp, History.STATE);

                    // A first tap on an inactive stamp only selects it. The down event is passed
                    // on only when the stamp was already selected, which starts a move, resize or
                    // rotate.
                    if (isAlreadyActive == true) {
                        activeStamp.handleTouchEvent(ev);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            if (activeStamp != null) {
                activeStamp.handleTouchEvent(ev);
            }
            break;
        }

        return true;
    }

    /**
     * Moving the stamp to index 0 keeps the active stamp topmost for both hit testing and drawing.
     * The cache excludes the active stamp, so it must be rebuilt whenever the selection changes.
     */
    public void setActiveStamp(Stamp stamp) {
        if (stamp != null) {
            stampList.remove(stamp);
            stampList.add(0, stamp);
        }

        if (stamp != activeStamp) {
            invalidateCache();
        }

        activeStamp = stamp;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The removed stamp keeps its bitmap so the ADD entry can put it back, and history is recorded
     * only if the stamp was actually in the list.
     */
    public void removeActive() {
        if (activeStamp != null) {
            if (stampList.remove(activeStamp) == true) {
                addHistory(activeStamp, History.ADD);
            }

            activeStamp = null;

            if (stampList.isEmpty() == false) {
                setActiveStamp(stampList.getFirst());
            }
        }
    }

    public void deactive() {
        invalidateCache();
    }

    @Override
    public void reset () {
        invalidateCache();
    }

    @Override
    public void next() {
    }

    @Override
    public boolean apply(Bitmap bitmap, Canvas canvas, Matrix dstMatrix, Paint paint, boolean canvasClear) {
        // Only drawing with canvasClear set does anything. Otherwise nothing is drawn and true is
        // returned.
        if (canvasClear == true) {
            // The cache is built lazily, sized to the canvas and clipped to its current clip
            // bounds, then reused until invalidateCache discards it.
            if (ENABLE_CACHE == true) {
                if (cachedImage == null) {
                    cachedImage = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    Rect rc = canvas.getClipBounds();
                    Canvas cachedCanvas = new Canvas(cachedImage); 

                    if (rc != null) {
                        cachedCanvas.clipRect(rc);
                    }

                    // Descending order draws from the back of the list to the front, so earlier
                    // entries end up on top.
                    for (Iterator<Stamp> it = stampList.descendingIterator(); it.hasNext();) {
                        Stamp stamp = it.next();

                        if (stamp != activeStamp) {
                            stamp.draw(cachedCanvas, paint, false);
                        }
                    }
                }

                canvas.drawBitmap(cachedImage, 0, 0, paint);
            }

            // The active stamp is drawn fresh on every call, above the cache, and its focus frame
            // appears only while the model is active.
            if (activeStamp != null) {
                activeStamp.draw(canvas, paint, active);
            }
        }

        return true;
    }

    /**
     * Records REMOVE so that undo takes this stamp back out.
     */
    public void add(Stamp stamp) {
        addHistory(stamp, History.REMOVE);
        stampList.addFirst(stamp);
        setActiveStamp(stamp);

        lastAddStamp = stamp;

        invalidateCache();
    }

    /**
     * Recycles the bitmap to free its pixels; the next drawing apply creates a new one.
     */
    private void invalidateCache() {
        if (cachedImage != null) {
            cachedImage.recycle();
            cachedImage = null;
        }
    }

    public boolean hasCache() {
        return cachedImage != null;
    }
}
