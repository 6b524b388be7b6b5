/*
 * Draws and edits a touch-driven focus frame over a View, in one of two modes: Crop, a rectangle
 * resized edge by edge with the area outside it shaded, and ResizeWithRotate, a rectangle that is
 * moved, and is rotated and scaled from one grip at its top-right corner. setup must run first; it
 * loads the grip drawables, fixes the aspect ratio and clamps the rectangle. handleTouchEvent
 * classifies a down event with getHit into a bit mask of edges or MOVE, then feeds each move delta
 * to handleMotion, which routes to moveBy, growBy or rotateTo plus growToDistance. draw rebuilds
 * the outline path and grip bounds, and empties the hit region so that hit tests use the latest
 * geometry.
 */
package com.fenrevo.wunderroom.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevo.wunderroom.R;

import jp.co.velvirix.util.Logger;

public class ResizeFocus {

	private static final String	TAG			= ResizeFocus.class.getName();
	private static final boolean	IS_DEBUG	= false;

	/**
	 * Edge flags are single bits so getHit can OR several together, e.g. a touch near the top-left
	 * corner yields GROW_LEFT_EDGE|GROW_TOP_EDGE = 5; MOVE sits in bit 8 and is only returned
	 * alone.
	 */
	public static final int GROW_NONE = 0;
	public static final int GROW_LEFT_EDGE = (1 << 0);
	public static final int GROW_RIGHT_EDGE = (1 << 1);
	public static final int GROW_TOP_EDGE = (1 << 2);
	public static final int GROW_BOTTOM_EDGE = (1 << 3);
	public static final int MOVE = 1 << 8;

	enum ModifyMode {
		None,
		Move,
		Grow
	};

	public enum Type {
		Crop,
		ResizeWithRotate
	}

	private ModifyMode touchMode = ModifyMode.None; /*! Resize Focus が動かされているとき */
	private Type type; /*! Resize Focus の種類 */
	private RectF cropRect; /*! Resize Focus の領域 */
	private float lastTouchX; // last event position
	private float lastTouchY; // last event position
	private View targetView;
	private Rect screenRect; // マウスイベントの範囲
	private Drawable resizeImageWidth; // リサイズ中に表示するドット
	private Drawable resizeImageHeight; // リサイズ中に表示するドット
	private boolean keepAspect = false; // 縦横比を保持するかどうか
	private float aspect; // アスペクト比。keepAspect = true の場合に有用。

	private float outlineRot; // 回転角
	private float outlineScale; // スケール
	private final float[] outlineResizeRotateGripPoint = new float[2]; // リサイズ＆回転のドットの座標。縮小・拡大時に位置を求めるのに使用します
	private final Path outlinePath = new Path(); // リサイズ枠を形成するとき、そのパスを保持しておく。タッチ判定に使用します。
	private final Region outlineRegion = new Region(); // リサイズ枠領域。タッチ判定に使用します。
	private final Paint nonFocusPaint = new Paint();
	private final Paint outlinePaint = new Paint();
	/**
	 * Also the paint width of the outline; init raises it to at least an eighth of the grip
	 * drawable's width, and getHit uses twice this as its touch tolerance.
	 */
	private float strokeWidth = 15; // タッチの際に線を掴まなくても、間接領域がある。そこまでの距離。
	private float minWidth = 25; // minimum resize
	private float minHeight = 25; // minimum resize
	/**
	 * Hit mask from the last ACTION_DOWN, kept through the drag until ACTION_UP resets it to 0.
	 */
	private int motionEdge; // * 選択された領域
	private final PointF lastTouchPoint = new PointF(); // * 最後のタッチイベントの座標

	public void draw( Canvas canvas, Rect viewDrawingRect )
	{
		// 枠を作成
		outlinePath.reset();

		if ( cropRect != null )
		{
			Matrix matrix = new Matrix();
			Path nonFocusPath = new Path();

			RectF src = new RectF( cropRect );
			// The stroke is centred on the path, so inflating by half the stroke puts the inner
			// side of the drawn outline on cropRect's border.
			src.inset( -strokeWidth / 2, -strokeWidth / 2 );

			// Rotation then scale, both about the frame centre, so only the drawn outline and grip
			// turn; cropRect itself stays axis-aligned and unscaled.
			matrix.postRotate( outlineRot, src.centerX(), src.centerY() );
			matrix.postScale( outlineScale, outlineScale, src.centerX(), src.centerY() );

			if ( type == Type.Crop )
			{
				// フォーカスが当たっていない領域を非フォーカス色で塗りつぶす
				if ( viewDrawingRect != null )
					nonFocusPath.addRect( new RectF( viewDrawingRect ), Path.Direction.CW );
				// The view rect wound clockwise and the frame counter-clockwise make the frame a
				// hole under the default non-zero fill, so only the area outside it is shaded.
				nonFocusPath.addRect( src, Path.Direction.CCW );
				if ( canvas != null ) canvas.drawPath( nonFocusPath, nonFocusPaint );
			}

			// 枠を描画
			outlinePath.moveTo( src.left, src.top );
			outlinePath.lineTo( src.left, src.top );
			outlinePath.addRect( src, Path.Direction.CW );
			outlinePath.transform( matrix );
			if ( canvas != null ) canvas.drawPath( outlinePath, outlinePaint );

			// 枠上に付加の画像を表示
			int dx = resizeImageWidth.getIntrinsicWidth() / 2;
			int dy = resizeImageWidth.getIntrinsicHeight() / 2;

			if ( type == Type.Crop )
			{
				if ( canvas == null ) return;

				// 各辺の中央に付加の画像を表示
				int left = Math.round( src.left ) + 1;
				int right = Math.round( src.right ) + 1;
				int top = Math.round( src.top ) + 4;
				int bottom = Math.round( src.bottom ) + 3;
				int dyh = resizeImageHeight.getIntrinsicHeight() / 2;
				int dxh = resizeImageHeight.getIntrinsicWidth() / 2;
				int centerx = Math.round( src.left + ( src.right - src.left )
						/ 2f );
				int centery = Math.round( src.top + ( src.bottom - src.top )
						/ 2f );

				resizeImageWidth.setBounds( left - dx, centery - dy, left + dx,
						centery + dy );
				resizeImageWidth.draw( canvas );

				resizeImageWidth.setBounds( right - dx, centery - dy,
						right + dx, centery + dy );
				resizeImageWidth.draw( canvas );

				resizeImageHeight.setBounds( centerx - dxh, top - dyh,
						centerx + dxh, top + dyh );
				resizeImageHeight.draw( canvas );

				resizeImageHeight.setBounds( centerx - dxh, bottom - dyh,
						centerx + dxh, bottom + dyh );
				resizeImageHeight.draw( canvas );
			}
			else
			{
				// The grip is the top-right corner of the inflated frame mapped through the same
				// rotation and scale, so its bounds, set even when canvas is null, follow the
				// drawn corner; getHitForResizeRotate tests touches against these bounds.
				outlineResizeRotateGripPoint[ 0 ] = src.right;
				outlineResizeRotateGripPoint[ 1 ] = src.top;
				matrix.mapPoints( outlineResizeRotateGripPoint );

				int x = Math.round( outlineResizeRotateGripPoint[ 0 ] );
				int y = Math.round( outlineResizeRotateGripPoint[ 1 ] );

				resizeImageWidth.setBounds( x - dx, y - dy, x + dx, y + dy );
				if ( canvas != null ) resizeImageWidth.draw( canvas );
			}

			// タッチ判定用の領域を消去
			outlineRegion.setEmpty();
		}
	}

	/*!
	 * 指定した ModifyMode にクロップフォーカス領域を設定します。
	 *
	 * ModifyMode が変わった場合には、targetView.invalidate() . parent.invalidate()
	 * を実行します。
	 *
	 * @param mode
	 */
	public void setMode( ModifyMode mode )
	{
		// Invalidates only on a real change, so repeated calls with the same mode cause no redraw.
		if ( mode != touchMode )
		{
			touchMode = mode;
			invalidate();
		}
	}

	/**
	 * Redraws both the view and its parent; the parent must be a View or the cast throws.
	 */
	private void invalidate()
	{
		( (View) targetView.getParent() ).invalidate();
		targetView.invalidate();
	}

	private void invalidate( Rect invalRect )
	{
		targetView.invalidate( invalRect );
		( (View) targetView.getParent() ).invalidate( invalRect );
	}

	/*!
	 * (x, y) の場所のサムが当たっているかどうかをチェックする。
	 * 
	 * @param cx
	 * @param cy
	 * @return
	 */
	protected int getHitForResizeRotate( float cx, float cy )
	{
		int retVal = 0;

		RectF rc = new RectF( resizeImageWidth.getBounds() );
		retVal = getHit( cx, cy, rc, Type.ResizeWithRotate );

		// MOVE from the grip box is kept; any edge hit on the grip becomes
		// GROW_RIGHT_EDGE|GROW_TOP_EDGE, the one combination handleMotion treats as rotate and
		// scale.
		if ( retVal == MOVE ) { }
		else if ( retVal == 0 )
		{
			// A path still empty because nothing has drawn since setup is built here by drawing
			// without a canvas, which also positions the grip.
			if ( outlinePath.isEmpty() ) draw(null, null);
			if ( outlineRegion.isEmpty() )
			{
				RectF rcOutline = new RectF();
				outlinePath.computeBounds( rcOutline, true );
				// Region.setPath fills the path clipped to its integer bounds, so the region
				// covers the interior of the rotated, scaled frame and a touch anywhere inside it
				// becomes MOVE.
				outlineRegion.setPath(
					outlinePath,
					new Region(
						(int)rcOutline.left,
						(int)rcOutline.top,
						(int)rcOutline.right,
						(int)rcOutline.bottom ) );
			}

			boolean bRet = outlineRegion.contains( (int)cx, (int)cy );

			if ( ! bRet )
			{
				retVal = 0;
			}
			else
			{
				retVal = MOVE;
			}
		}
		else
		{
			retVal = GROW_RIGHT_EDGE | GROW_TOP_EDGE;
		}

		return retVal;
	}

	protected int getHitForCrop( float cx, float cy )
	{
		return getHit( cx, cy, cropRect, Type.Crop );
	}

	/**
	 * (x, y) の場所の切り抜きフォーカスが当たっているかどうかをチェックする。
	 * 
	 * @param x
	 * @param y
	 * @return 当たっている領域
	 */
	public int getHit( float x, float y )
	{
		int retVal = 0;

		switch ( type )
		{
			case Crop:
				retVal = getHitForCrop( x, y );
				break;
	
			case ResizeWithRotate:
				retVal = getHitForResizeRotate( x, y );
				break;
		}

		return retVal;
	}

	private int getHit( float x, float y, RectF rcArea, Type type )
	{
		// Example: with strokeWidth 15 the band is 30 px, so a touch at x = left + 29 within the
		// vertical range sets GROW_LEFT_EDGE; an area under 60 px wide can get both the left and
		// right bits.
		float hysteresis = 2 * strokeWidth; // 許容範囲
		int retval = GROW_NONE;

		boolean verticalCheck = ( y >= rcArea.top - hysteresis
				&& y < rcArea.bottom + hysteresis );
		boolean horizCheck = ( x >= rcArea.left - hysteresis && x < rcArea.right + hysteresis );

		if ( verticalCheck )
		{
			if ( Math.abs( rcArea.left - x ) < hysteresis )
				retval |= GROW_LEFT_EDGE;

			if ( Math.abs( rcArea.right - x ) < hysteresis )
				retval |= GROW_RIGHT_EDGE;
		}

		if ( horizCheck )
		{
			if ( Math.abs( rcArea.top - y ) < hysteresis )
				retval |= GROW_TOP_EDGE;

			if ( Math.abs( rcArea.bottom - y ) < hysteresis )
				retval |= GROW_BOTTOM_EDGE;
		}

		if ( retval == GROW_NONE )
		{
			// 枠線を選択していないけど、中の矩形を選択が可能であれば、MOVE モードだけ提供
			if ( type == Type.Crop )
			{
				retval = MOVE;
			}
			else if ( type == Type.ResizeWithRotate )
			{
				if ( rcArea.contains( x, y ) )
				{
					retval = MOVE;
				}
			}
		}

		return retval;
	}

	/**
	 * 
	 * マウスによる Resize Focus 領域を変更する。
	 * 
	 * @param motionEdge
	 *            Resize Focus 領域
	 * @param dx
	 *            移動量
	 * @param dy
	 *            移動量
	 */
	void handleMotion( int motionEdge, float dx, float dy )
	{
		if ( motionEdge == GROW_NONE )
		{
			return;
		}

		if ( motionEdge == MOVE )
		{
			moveBy( dx, dy );
		}
		else
		{
			// Edges not grabbed zero the matching axis, so dragging only the right edge ignores
			// vertical motion.
			if ( ( motionEdge & ( GROW_LEFT_EDGE | GROW_RIGHT_EDGE ) ) == 0 )
				dx = 0;

			if ( ( motionEdge & ( GROW_TOP_EDGE | GROW_BOTTOM_EDGE ) ) == 0 )
				dy = 0;

			// 左辺・上辺をつかんだ場合は移動量の符号を反転する
			if ( ( motionEdge & GROW_LEFT_EDGE ) != 0 )
				dx = -dx;

			if ( ( motionEdge & GROW_TOP_EDGE ) != 0 ) dy = -dy;

			// Example: dragging the left edge 10 px left gives dx = -10, flipped to 10; growBy
			// then insets by -10 on both sides, widening the frame by 20 and keeping it centred.
			if ( type == Type.Crop )
			{
				growBy( dx, dy );
			}
			else if ( type == Type.ResizeWithRotate )
			{
				// Only the combined right-and-top mask from getHitForResizeRotate reaches this
				// branch; other edge masks do nothing here.
				if ( ( motionEdge & ( GROW_RIGHT_EDGE | GROW_TOP_EDGE ) ) == ( GROW_RIGHT_EDGE | GROW_TOP_EDGE ) )
				{
					// lastTouchX/Y still hold the previous position here, because handleTouchEvent
					// updates them after this call; the top edge flipped dy above, so it is
					// subtracted to follow the finger.
					float touchx = lastTouchX + dx;
					float touchy = lastTouchY - dy;

					// Drawing without a canvas refreshes the outline and the grip point that
					// growToDistance logs.
					draw( null, null );
					rotateTo( touchx, touchy );
					growToDistance( touchx, touchy );
				}
			}
		}
	}

	/**
	 * 切り抜き枠を移動する。
	 * 
	 * @param dx
	 *            移動量
	 * @param dy
	 *            移動量
	 */
	public void moveBy( float dx, float dy )
	{
		// curRect とその近辺を更新範囲とする
		RectF invalRect = new RectF( cropRect );

		// Half the grip sizes widen the redraw area so grips drawn on the old and new edges are
		// repainted.
		int dxh = resizeImageWidth.getIntrinsicWidth() / 2;
		int dyh = resizeImageHeight.getIntrinsicHeight() / 2;

		// 移動後のマトリクスを再計算し、inval 範囲も更新

		cropRect.offset( dx, dy );
		if ( screenRect != null )
		{
			// The first offset pushes the frame right or down when it sticks out left or top, the
			// second pulls it back when it sticks out right or bottom, so a frame larger than the
			// screen ends aligned right and bottom; e.g. screen 0..1000 and frame 950..1050 gives
			// -50, so 900..1000.
			cropRect.offset( Math.max( 0, screenRect.left - cropRect.left ),
					Math.max( 0, screenRect.top - cropRect.top ) );

			cropRect.offset(
					Math.min( 0, screenRect.right - cropRect.right ),
					Math.min( 0, screenRect.bottom - cropRect.bottom ) );
		}

		invalRect.union( cropRect );
		// Union of old and new positions, inflated by stroke and half grip, covers both the frame
		// being erased and the one drawn.
		invalRect.inset( -( strokeWidth + dxh ), -( strokeWidth + dyh ) );

		invalidate( new Rect( (int) invalRect.left, (int) invalRect.top,
				(int) invalRect.right, (int) invalRect.bottom ) );
	}

	/*!
	 * 枠の中心から座標 (rotX, rotY) への向きを元に回転角を求めます。
	 * 
	 * @param rotX
	 * @param rotY
	 */
	void rotateTo( float rotX, float rotY )
	{
		float x = cropRect.centerX();
		float y = cropRect.centerY();

		// atan2 of centre minus touch, shifted by -90°, then by the grip corner's own angle below
		// (45° for a square; the grip sits on the frame grown by the stroke), so a grip at the
		// top-right corner of an unrotated frame gives 0.
		double rot = Math.atan2( y - rotY, x - rotX ) - Math.PI / 2;
		outlineRot = (float)Math.toDegrees( rot - Math.atan2( cropRect.width() + strokeWidth, cropRect.height() + strokeWidth ) );

		// The angle in degrees goes to outlineRot, which draw applies with postRotate about the
		// frame centre.
		invalidate();
	}

	/*!
	 * 表示領域の幅と高さを元に座標 (rotX, rotY) になるまでの距離を測定し、表示範囲を拡大します。
	 * 
	 * @param rotX
	 * @param rotY
	 */
	void growToDistance( float rotX, float rotY )
	{
		// The distance from the centre to the unscaled top-right corner is the reference and its
		// ratio to the touch distance is the scale: a 100x100 frame gives 70.7, and a touch 141.4
		// from the centre gives scale 2. setup's growBy keeps the frame at least minWidth wide, so
		// this reference is non-zero when minWidth is positive.
		double srcDistance = Math.hypot( cropRect.right - cropRect.centerX(), cropRect.top - cropRect.centerY() );
		double distance = Math.hypot( rotX - cropRect.centerX(), rotY - cropRect.centerY() );

		outlineScale = (float)( distance / srcDistance );

		Logger.d( TAG, "(growToDistance) request = (%f, %f)", rotX, rotY );
		Logger.d( TAG, "(growToDistance) grip = (%f, %f)", outlineResizeRotateGripPoint[0], outlineResizeRotateGripPoint[1] );
		Logger.d( TAG, "(growToDistance) center = (%f, %f)", cropRect.centerX(), cropRect.centerY() );
		Logger.d( TAG, "(growToDistance) scale = [%f]", outlineScale );

		invalidate();
	}

	/**
	 * 切り抜き枠を拡大する
	 * 
	 * @param dx
	 * @param dy
	 */
	void growBy( float dx, float dy )
	{
		// With keepAspect the horizontal delta decides and the vertical one is derived from it,
		// e.g. aspect 2 and dx = 10 give dy = 5; dy drives only when dx is 0.
		if ( keepAspect )
		{
			if ( dx != 0 )
				dy = dx / aspect;
			else if ( dy != 0 )
				dx = dy * aspect;
		}

		RectF tmpRect = new RectF( cropRect );

		if ( screenRect != null )
		{
			// Growth is capped so the width, which grows by 2*dx, fits the screen: a 900 px frame
			// on a 1000 px screen with dx = 80 is cut to dx = 50. Negative deltas, which shrink,
			// skip the cap.
			if ( dx >= 0 && ( tmpRect.width() + ( dx * 2 ) ) > screenRect.width() )
			{
				dx = ( screenRect.width() - tmpRect.width() ) / 2f;
				if ( keepAspect ) dy = dx / aspect;
			}

			if ( dy >= 0 && ( tmpRect.height() + ( dy * 2 ) ) > screenRect.height() )
			{
				dy = ( screenRect.height() - tmpRect.height() ) / 2f;
				if ( keepAspect ) dx = dy * aspect;
			}
		}

		// Insetting by negative deltas grows both sides equally, so the centre stays fixed before
		// the size and screen corrections below.
		tmpRect.inset( -dx, -dy );

		// 小さくなりすぎるサイズは、無効化
		if ( tmpRect.width() < minWidth )
			tmpRect.inset( ( -( minWidth - tmpRect.width() ) / 2f ), 0 );

		// With keepAspect the minimum height follows from minWidth so the smallest frame keeps the
		// ratio; sizes below the minimum are widened symmetrically about the centre.
		float minHeightTmp = minHeight;
		if ( keepAspect ) minHeightTmp = minWidth / aspect;
		if ( tmpRect.height() < minHeightTmp )
			tmpRect.inset( 0, -( ( minHeightTmp - tmpRect.height() ) / 2f ) );

		// 画面からはみ出す場合は画面内に収まるように移動
		if ( screenRect != null )
		{
			// Shifts the frame back inside the screen without resizing; per axis only one side is
			// corrected, the left or top side taking precedence.
			if ( tmpRect.left < screenRect.left )
				tmpRect.offset( ( screenRect.left - tmpRect.left ), 0 );
			else if ( tmpRect.right > screenRect.right )
				tmpRect.offset( -( tmpRect.right - screenRect.right ), 0 );

			if ( tmpRect.top < screenRect.top )
				tmpRect.offset( 0, ( screenRect.top - tmpRect.top ) );
			else if ( tmpRect.bottom > screenRect.bottom )
				tmpRect.offset( 0, -( tmpRect.bottom - screenRect.bottom ) );
		}

		cropRect.set( tmpRect );

		invalidate();
	}

	/*!
	 * 現在のリサイズ枠の複製を返す
	 */
	public RectF getResizeRect()
	{
		return new RectF(cropRect);
	}

	public float getRotate()
	{
		return outlineRot;
	}

	public float getScale()
	{
		return outlineScale;
	}

	/**
	 * Overrides the scale that draw's matrix applies; cropRect itself is unchanged.
	 */
	public void setScale( float scale )
	{
		outlineScale = scale;
		invalidate();
	}

	/**
	 * Targetとする View から初期化する
	 * 
	 * @param _targetView
	 *            Resize Focus を付加する View
	 * @param visibleRect
	 *            表示領域
	 * @param cropRect
	 *            切り抜きのサイズ
	 * @param _type
	 *            リサイズ種類
	 * @param _keepAspect
	 *            縦横比を保持するかどうか
	 * @param _minWidth
	 *            最小幅
	 * @param _minHeight
	 *            最小高さ
	 */
	public void setup( View _targetView, Rect visibleRect, RectF cropRect,
		Type _type, boolean _keepAspect,
		float _minWidth, float _minHeight )
	{
		targetView = _targetView;

		// A null visibleRect leaves screenRect null, which turns off every screen clamp in moveBy
		// and growBy.
		if ( visibleRect != null )
			screenRect = new Rect( visibleRect );
		else
			screenRect = null;

		this.cropRect = new RectF( cropRect );
		keepAspect = _keepAspect;
		this.type = _type;
		// The ratio comes from the rectangle passed in, before any clamping, and keepAspect
		// resizes keep to it afterwards.
		aspect = cropRect.width() / cropRect.height();

		Resources res = targetView.getContext().getResources();
		final int nonfocus = res.getColor( R.color.nonfocus );
		final int focus = res.getColor( R.color.focus );

		nonFocusPaint.setColor( nonfocus );
		outlinePaint.setColor( focus );
		outlinePaint.setStrokeWidth( strokeWidth );
		outlinePaint.setStyle( Paint.Style.STROKE );
		outlinePaint.setAntiAlias( true );

		touchMode = ModifyMode.None;

		// init must run before the zero-delta growBy and moveBy below, which read the grip
		// drawables; together they apply the minimum size and pull the initial frame inside the
		// screen.
		init();

		{
			// limit minimum resize
			growBy( 0, 0 );

			moveBy( 0, 0 );
			invalidate();
		}
	}

	public void updateResizeRotate( float x, float y, float rot, float scale )
	{
		// Moves the frame so (x, y) is its top-left corner while keeping its width and height;
		// rotation and scale are replaced outright.
		cropRect = new RectF( x, y, x + cropRect.width(), y + cropRect.height() );
		outlineRot = rot;
		outlineScale = scale;
		invalidate();
	}

	private void init()
	{
		Resources res = targetView.getContext().getResources();

		if ( type == Type.Crop )
		{
			resizeImageWidth = res.getDrawable( R.drawable.ic_crop_horizontal_grip );
			resizeImageHeight = res.getDrawable( R.drawable.ic_crop_vertical_grip );
		}
		else
		{
			// ResizeWithRotate uses one drawable for both grip fields. The stroke width below
			// becomes the larger of its current value and an eighth of the grip's intrinsic width
			// in integer division: a 160 px grip gives 20, a 96 px grip keeps 15.
			resizeImageWidth = resizeImageHeight = res.getDrawable( R.drawable.ic_resize_rotate_focus );
		}

		// 線を大きくしないとタッチに反応が悪い。くるっとしたので、少しスペースを追加しておく。
		strokeWidth = Math.max( resizeImageHeight.getIntrinsicWidth() / 8, strokeWidth );

		// Scale is reset to 1 on every setup; the rotation is not reset.
		outlineScale = 1;
	}

	public boolean handleTouchEvent( MotionEvent event )
	{
		boolean ret = false;

		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				// Only a hit starts a drag: the last position is stored and the mode set, and the
				// return value tells the caller whether this focus took the event.
				motionEdge = getHit( event.getX(), event.getY() );
				if ( motionEdge != 0 )
				{
					lastTouchX = event.getX();
					lastTouchY = event.getY();

					setMode( ( motionEdge == MOVE ) ? ModifyMode.Move : ModifyMode.Grow );

					ret = true;
				}

				return ret;

			case MotionEvent.ACTION_UP:
				setMode( ModifyMode.None );
				motionEdge = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				// Delta from the previous event; a motionEdge of 0, left when the down event hit
				// nothing, makes handleMotion return at once.
				handleMotion( motionEdge, event.getX() - lastTouchX, event.getY() - lastTouchY );
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				break;
		}

		lastTouchPoint.set( lastTouchX, lastTouchY );

		// Every action other than ACTION_DOWN is reported as consumed.
		return true;
	}
}
