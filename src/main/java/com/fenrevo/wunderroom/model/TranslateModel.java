/*
 * Holds a 2D offset and, on apply, passes it together with an animate flag to the shared
 * MatrixModel. It draws nothing itself and always returns false.
 */
package com.fenrevo.wunderroom.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class TranslateModel implements Model {

    private MatrixModel matrixModel;
    private float x = 0f;
    private float y = 0f;
    private boolean animate = false;
 
    public TranslateModel(MatrixModel matrixModel) {
        this.matrixModel = matrixModel;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
        animate = false;
    }

    /**
     * The flag must be set after set(x, y), because that call clears it.
     */
    public void set(float x, float y, boolean animate) {
        set(x, y);
        this.animate = animate;
    }

    /**
     * A relative move that goes through set, so it also turns animation off.
     */
    public void add(float x, float y) {
        set(this.x + x, this.y + y);
    }

    /**
     * Returns the offset to the origin with animation off.
     */
    @Override
    public void reset () {
        set(0f, 0f);
    }

    @Override
    public void next() {
    }

    @Override
    public boolean apply(Bitmap bitmap, Canvas canvas, Matrix dstMatrix, Paint paint, boolean canvasClear) {
        matrixModel.setTranslate(x, y, animate);

        return false;
    }
}
