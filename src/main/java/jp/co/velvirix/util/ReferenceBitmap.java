/*
 * Shares one bitmap among users by counting mark calls; the release that brings the count back to
 * zero recycles the bitmap.
 */
package jp.co.velvirix.util;

import android.graphics.Bitmap;

public class ReferenceBitmap {
	private Bitmap image;
	private int ref;
	
	public ReferenceBitmap(Bitmap image) {
		this.image = image;
		ref = 0;
	}
	
	/**
	 * 画像へのアクセス権を得る
	 */
	public Bitmap getBitmap() {
		return image;
	}
	
	/**
	 * 利用していることを示す
	 */
	public void mark() {
		ref++;
	}
	
	/**
	 * 利用していないことを示す
	 */
	public void release() {
		ref--;
		if ( ref == 0 ) {
			if ( !image.isRecycled() ) {
				image.recycle();
			}
			// From this point getBitmap returns null.
			image = null;
		}
	}
}
