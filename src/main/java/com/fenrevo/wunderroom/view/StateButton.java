/*
 * An ImageView that recolours itself whenever its drawable state changes: the foreground gets a
 * colour filter and the background a tint or solid colour, picked with the precedence disabled,
 * activated, pressed, normal. The colours and fill mode come from the StateButtonStyle attributes
 * read once in initialize; built without attributes, every colour stays 0.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrevo.wunderroom.R;

/**
 * 状態（無効・アクティブ・押下）に応じて前景色・背景色を変化させる ImageView
 */
public class StateButton extends ImageView
{
	@SuppressWarnings("unused")
	private static final String TAG = StateButton.class.getSimpleName();

	private int pressedColorForeground;
	private int pressedColorBackground;
	private int disabledColorForeground;
	private int activatedColorForeground;
	private int activatedColorBackground;
	private int normalColor;
	private boolean isFillColor;

	public StateButton( Context context )
	{
		super( context );
		initialize( null );
	}

	public StateButton( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initialize( attrs );
	}

	public StateButton( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		initialize( attrs );
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		// The order sets precedence, so an activated button keeps its activated colours while
		// pressed; disabled and normal states pass background 0.
		if ( !isEnabled() )
		{
			setStateColor( disabledColorForeground, 0 );
		}
		else if ( isActivated() )
		{
			setStateColor( activatedColorForeground, activatedColorBackground );
		}
		else if ( isPressed() )
		{
			setStateColor( pressedColorForeground, pressedColorBackground );
		}
		else
		{
			setStateColor( normalColor, 0 );
		}
	}

	private void setStateColor( int foregroundColor, int backgroundColor )
	{
		// Without fill mode the existing background drawable is tinted with SRC_ATOP; mutate keeps
		// the tint off other views sharing the same drawable state. A colour of 0 is fully
		// transparent, so under SRC_ATOP it leaves the image or drawable as it is.
		if ( !isFillColor )
		{
			setColorFilter( foregroundColor );
			Drawable d = getBackground();
			if ( d != null )
			{
				d.mutate().setColorFilter( backgroundColor, PorterDuff.Mode.SRC_ATOP );
			}
		}
		else
		{
			// Fill mode replaces the background with a solid colour, so 0 leaves the button with a
			// transparent background.
			setColorFilter( foregroundColor );
			setBackgroundColor( backgroundColor );
		}
	}

	private void initialize( AttributeSet attrs )
	{
		setClickable( true );

		if ( attrs != null )
		{
			// Missing colors default to 0.
			TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.StateButtonStyle );

			pressedColorForeground = a.getColor( R.styleable.StateButtonStyle_pressedColorForeground, 0 );
			pressedColorBackground = a.getColor( R.styleable.StateButtonStyle_pressedColorBackground, 0 );
			disabledColorForeground = a.getColor( R.styleable.StateButtonStyle_disabledColorForeground, 0 );
			activatedColorForeground = a.getColor( R.styleable.StateButtonStyle_activatedColorForeground, 0 );
			activatedColorBackground = a.getColor( R.styleable.StateButtonStyle_activatedColorBackground, 0 );
			normalColor = a.getColor( R.styleable.StateButtonStyle_normalColor, 0 );
			isFillColor = a.getBoolean( R.styleable.StateButtonStyle_fillColor, false );

			// Clickable defaults to true and only android:clickable in the attributes can turn it
			// off; recycle then returns the TypedArray.
			setClickable( a.getBoolean( R.styleable.StateButtonStyle_android_clickable, true ) );

			a.recycle();
		}
	}

}
