/*
 * Texture image whose pixels come from a Bitmap; the size is taken from it at construction, and
 * destroy recycles it, after which get returns null.
 */
package com.fenrevo.wunderroom.opengl;

import android.graphics.Bitmap;

/**
 * A texture image backed by a Bitmap.
 */
public class GLBitmapImage extends GLImage {
    private Bitmap bitmap;

    public GLBitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap get() {
        return bitmap;
    }

    @Override
    public void destroy() {
        bitmap.recycle();
        bitmap = null;
    }
}
