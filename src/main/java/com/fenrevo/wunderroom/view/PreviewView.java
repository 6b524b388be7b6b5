/*
 * Editing preview on top of WorkspaceView. It keeps the unfiltered foreground source, runs a
 * filter over it with GPUImage, and hands the result to the base view, whose image is drawn
 * together with the background and the stamps. setForegroundImage swaps the source and reapplies
 * the last filter, and applyFilter records each filter so later sources get it too. Touches go
 * only to the StampModel. saveImage renders the same path into a FINAL_IMAGE_SIZE square with
 * stamps inactive and writes it as JPEG.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenrevo.wunderroom.App;
import com.fenrevo.wunderroom.filter.ImageFilter;
import com.fenrevo.wunderroom.model.StampModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.velvirix.util.BitmapUtil;

/**
 * 画像編集Viewクラス
 * 
 */
public class PreviewView extends WorkspaceView {

	private static final String TAG = PreviewView.class.getName();

	/** 前景画像SRC */
	private Bitmap orgForegroundImage = null;

	/** スタンプ利用モデル */
	private final StampModel stampModel = new StampModel();

	/**
	 * 画像Cacheの作成を行うかどうか
	 */
	private static final boolean ENABLE_CACHE = false;

	private Bitmap imageCache;

	private boolean imageCacheInvalidated = true;

	private ImageFilter lastFilter;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            親コンテキスト
	 */
	public PreviewView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            親コンテキスト
	 * @param attrs
	 *            画面レイアウト属性
	 */
	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            親コンテキスト
	 * @param attrs
	 *            画面レイアウト属性
	 * @param defStyleAttr
	 *            デフォルトスタイル
	 */
	public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	/**
	 * スタンプモデルを取得します。
	 * 
	 * @return スタンプモデル
	 */
	public StampModel getStampModel() {
		return stampModel;
	}

	/**
	 * 初期化処理
	 */
	private void initialize() {
		setBackgroundColor(Color.WHITE);
		// ENABLE_CACHE is false, so the view is marked as drawing and onDraw runs.
		setWillNotDraw(ENABLE_CACHE);
	}

	/**
	 * 前景画像の設定を行い、直前のフィルタを適用する。
	 * 
	 * @param newForegroundImage
	 * @param foregroundCanvasMatrix
	 */
	public void setForegroundImage(Bitmap newForegroundImage,
			Matrix foregroundCanvasMatrix) {

		destroyImageCache();

		// The old source is recycled only after the new one is stored and filtered, so filtering
		// reads the new source.
		Bitmap tempImage = orgForegroundImage;
		orgForegroundImage = newForegroundImage;

		super.setForegroundCanvasMatrix(foregroundCanvasMatrix);

		applyFilter(lastFilter);

		if (tempImage != null) {
			tempImage.recycle();
		}
	}

	/**
	 * リソースIDで背景を指定する。
	 * 
	 * @param resId
	 */
	public void setBackgroundImageResource(int resId) {
		destroyImageCache();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = false;
		// inScaled false decodes at the resource's pixel size, without density scaling.
		options.inScaled = false;
		Bitmap newImage = BitmapFactory.decodeResource(getResources(), resId,
				options);
		setBackgroundImage(newImage);
	}

	/**
	 * ファイルパスで背景を指定する。
	 * 
	 * @param file
	 */
	public void setBackgroundImageFile(File file) {
		destroyImageCache();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = false;
		options.inScaled = false;
		options.inDensity = App.RESOURCE_DENSITY;
		Bitmap newImage = BitmapFactory.decodeFile(file.toString(), options);
		setBackgroundImage(newImage);
	}

	@Override
	public void setBackgroundColor(int color) {
		destroyImageCache();
		// Forces full alpha so the background is opaque; for example, 0x00FF0000 becomes
		// 0xFFFF0000.
		color |= 0xFF000000;
		super.setBackgroundColor(color);
	}

	/**
	 * イメージの保存を行う。
	 * 
	 * @param file
	 *            保存するファイル
	 * @throws FileNotFoundException
	 */
	public void saveImage(File file) throws FileNotFoundException {

		final int width = FINAL_IMAGE_SIZE;
		final int height = FINAL_IMAGE_SIZE;

		Bitmap saveImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(saveImageBitmap);

		// スケール倍率取得
		float scale = width / (float) getWidth();

		// The scale maps view pixels to output pixels; a 600-pixel-wide view and a 1200 output
		// size give 2. Height uses the same factor.
		drawTo(canvas, scale, new Rect(0, 0, width, height), true);

		// JPEG形式で保存
		BitmapUtil.saveImage(getContext(), saveImageBitmap, file,
				Bitmap.CompressFormat.JPEG);
		// The full-size bitmap is recycled as soon as it has been written.
		saveImageBitmap.recycle();

		System.gc();

	}

	/**
	 * アニメーション開始処理
	 */
	public void beginAnimation() {
		lockInvalidate();
	}

	/**
	 * アニメーション完了处理
	 */
	public void endAnimation() {
		invalidate();
		unlockInvalidate();
	}

	/**
	 * Clips to rcBackground, then draws the background unscaled, the foreground scaled by
	 * canvasScale, and then the stamps. drawForSave marks the stamp model inactive for this pass
	 * and restores its flag afterwards.
	 */
	private void drawTo(Canvas canvas, float canvasScale, Rect rcBackground,
			boolean drawForSave) {

		if (isInEditMode() || rcBackground == null) {
			return;
		}

		Canvas workCanvas = canvas;
		boolean drawAll = true;
		boolean drawCacheToCanvas = false;

		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(rcBackground);

		if (drawAll) {

			drawBackground(workCanvas, rcBackground);

			// 前景画像を書き込む
			workCanvas.scale(canvasScale, canvasScale);
			drawForeground(workCanvas, rcBackground);
		}

		if (drawCacheToCanvas) {
			canvas.drawBitmap(imageCache, 0, 0, getPaint());
		}

		// スタンプの書き込み
		Matrix m = new Matrix();
		boolean isActive = stampModel.isActive();
		if (drawForSave) {
			// イメージ保存時はスタンプを消す
			stampModel.setActive(false);
		}

		// Stamps are drawn with an identity matrix on the canvas that has already been scaled.
		stampModel.apply(getForegroundImage(), canvas, m, getPaint(), true);

		stampModel.setActive(isActive);

		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTo(canvas, 1, getViewRect(), false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the stamp model, and the view redraws only when the model consumed
		// the event.
		boolean handled = stampModel.handleTouchEvent(event);
		if (handled) {
			invalidate();
		}
		return handled;
	}

	public void applyFilter(ImageFilter filter) {
		// Invalidation stays locked while the foreground is replaced, and is unlocked at the end.
		lockInvalidate();
		if (filter != null) {
			// The filter builds its list from the unfiltered source. The result goes to the base
			// class's one-argument setForegroundImage, not to this class's two-argument one, so no
			// filter is reapplied.
			GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(
					filter.createFilters(getContext(), orgForegroundImage));

			GPUImage.getBitmapForMultipleFilters(orgForegroundImage,
					Arrays.asList(new GPUImageFilter[] { filterGroup }),
					new GPUImage.ResponseListener<Bitmap>() {
						@Override
						public void response(Bitmap item) {
							PreviewView.this.setForegroundImage(item);
						}
					});

		} else {
			// With no filter the foreground gets a mutable copy, so the original is kept for later
			// filters. orgForegroundImage must not be null here.
			PreviewView.this.setForegroundImage(
					orgForegroundImage.copy(Bitmap.Config.ARGB_8888, true));
		}

		// Stored so setForegroundImage can reapply it to the next source; null means the
		// unfiltered copy.
		lastFilter = filter;

		destroyImageCache();
		unlockInvalidate();
	}

	public void destroyImageCache() {
		imageCacheInvalidated = true;
	}
}
