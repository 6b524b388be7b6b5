package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 処理されなかったタッチイベントを指定ビューへ渡すレイアウト
 *
 */
public class InterruptTouchLayout extends RelativeLayout {
	
	/** キャプチャしている場合  */
	private boolean captured = false;
	
	private Rect selfViewRect;
	private Rect captureViewRect;
	private View captureView;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public InterruptTouchLayout(Context context) {
		super(context);
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public InterruptTouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 * @param defStyle スタイル
	 */
	public InterruptTouchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached global rect is stale after a resize, so it is rebuilt on next use.
		selfViewRect = null;
	}

	/**
	 * タッチイベント処理
	 * @param ev タッチイベント
	 * @return 処理結果 true:処理済み, false:未処理
	 */
	private boolean handleTouchEvent(MotionEvent ev) {
		if (captureView != null) {
			if (selfViewRect == null) {
				selfViewRect = new Rect();
				getGlobalVisibleRect(selfViewRect);
			}
        	
			// Moves the event into the capture view's coordinates; this assumes the capture view
			// is a direct child of this layout. The event is changed in place, and moved back
			// below when the capture view declines it.
			ev.offsetLocation( -captureView.getLeft(), -captureView.getTop() );
			
			if (captureView.dispatchTouchEvent(ev)) {
				return true;
			}
			
			// Capture view declined the event; move it back, and drop the cached rect so it is
			// re-measured next time.
			ev.offsetLocation( captureView.getLeft(), captureView.getTop() );
			selfViewRect = null;
		}
		return false;
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Capture is decided anew at each ACTION_DOWN: only if this layout declines the down
			// and the capture view accepts it does the capture view get the remaining events of
			// the gesture.
			captured = false;
            if (super.onTouchEvent(event)) {
            	handled = true;
            }
            else {
            	captured = handleTouchEvent(event);
            	handled = captured;
            }
			break;
		default:
			if( captured ) {
				handled = handleTouchEvent(event);
			}
			else {
				handled = super.onTouchEvent(event);
			}
			break;
		}
        return handled;
	}
	
	/**
	 * タッチキャプチャ用ビューを設定します。
	 * @param view ビュー
	 */
	public void setTouchCaptureView(View view) {
		this.captureView = view;
		selfViewRect = null;
		if (view != null) {
			// Snapshot of the view's visible area at the moment it is set; it is not refreshed on
			// layout changes.
			captureViewRect = new Rect();
			view.getGlobalVisibleRect(captureViewRect);
		}
	}
}
