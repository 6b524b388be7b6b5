/*
 * Adds the inflated header layout as a child and exposes the title image and the back, cancel,
 * help and save buttons. XML attributes set the title and can hide help at construction. The
 * setters look views up by id afterwards, so they need the layout inflated, which does not happen
 * in the layout editor.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrevo.wunderroom.R;

public class HeaderView extends FrameLayout {
	
	/**
	 * Constructor
	 */
	public HeaderView( Context context ) {
		super( context );
		initialize(null);
	}
	
	/**
	 * Constructor
	 */
	public HeaderView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initialize(attrs);
	}
	
	/**
	 * Constructor
	 */
	public HeaderView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		initialize(attrs);
	}
	
	/*
	 * Initialize
	 */
	private void initialize(AttributeSet attrs) {
		if (!isInEditMode()) {
			// Inflated without a root, so the root's XML layout params are dropped and addView
			// gives it FrameLayout's default match-parent params.
			View view = View.inflate(getContext(), R.layout.layout_header_view, null);
			addView(view);

			if (attrs != null) {
				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderStyle);
				Drawable image = null;
				// Without the title attribute the title image is set to null, clearing any image the
				// layout provides.
				if (a.hasValue(R.styleable.HeaderStyle_title)) {
					image = a.getDrawable(R.styleable.HeaderStyle_title);
				}
				ImageView imageView = (ImageView) findViewById(R.id.header_text);
				imageView.setImageDrawable(image);

				// The help button is shown unless useTutorial is explicitly false.
				boolean useTutorial = a.getBoolean(R.styleable.HeaderStyle_useTutorial, true);
				if (!useTutorial) {
					View btnHelp = view.findViewById(R.id.header_help);
					btnHelp.setVisibility(View.GONE);
				}

				// The TypedArray is released only after both attributes have been read.
				a.recycle();
			}
		}
	}
	
	public void setTitle(int id) {
	    Drawable drawable = getResources().getDrawable(id);
	    setTitle(drawable);
    }
	
	public void setTitle(Drawable drawable) {
	    ImageView image = (ImageView) findViewById(R.id.header_text);
	    image.setImageDrawable(drawable);
	}
	
	/**
	 * Cancel and back are exclusive: exactly one of them is shown.
	 */
	public void setCancelButtonVisible(boolean visible) {
	    if (visible) {
	        findViewById(R.id.header_cancel).setVisibility(View.VISIBLE);
	        findViewById(R.id.header_back).setVisibility(View.GONE);
	    }
	    else {
            findViewById(R.id.header_cancel).setVisibility(View.GONE);
            findViewById(R.id.header_back).setVisibility(View.VISIBLE);
	    }
	}

    /**
     * Cancel is not touched here, so showButtons keeps whatever setCancelButtonVisible chose for
     * it. It still makes back and help visible even if cancel was shown or useTutorial was false.
     */
    private void setButtonVisibility(int visibility) {
	    findViewById(R.id.header_back_cancel_container).setVisibility(visibility);
	    findViewById(R.id.header_back).setVisibility(visibility);
	    findViewById(R.id.header_help).setVisibility(visibility);
	    findViewById(R.id.header_save).setVisibility(visibility);
	}
	
	public void hideButtons() {
	    setButtonVisibility(View.GONE);
	}
	
    public void showButtons() {
        setButtonVisibility(View.VISIBLE);
    }
	
}
