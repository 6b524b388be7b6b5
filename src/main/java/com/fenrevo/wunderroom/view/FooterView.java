/*
 * A footer that inflates one layout holding a three-button row and a negative/positive row with an
 * optional sub button, and shows only the row chosen by the threeButton style attribute. init
 * fills buttonView from the active row's ids in order and applies style drawables to both rows. It
 * hides the sub button unless a drawable was given for it. The listener setters and button getters
 * index buttonView, so their meaning depends on the row init last chose. setEnabled shows or hides
 * an overlay view.
 */
package com.fenrevo.wunderroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrevo.wunderroom.R;

public class FooterView extends FrameLayout {

    private View rootView;
    /**
     * Indexes 0..2 follow the active id array: negative, positive and sub in two-button mode, or
     * left, middle and right in three-button mode.
     */
    private final ImageView[] buttonView = new ImageView[3];
    private final int[] THREE_BUTTON_ID = new int[]{R.id.footer_left, R.id.footer_middle, R.id.footer_right};
    private final int[] THREE_BUTTON_STYLE = new int[]{R.styleable.FooterStyle_leftDrawable,
            R.styleable.FooterStyle_middleDrawable, R.styleable.FooterStyle_rightDrawable};

    private final int[] POSITIVE_NEGATIVE_BUTTON_ID = new int[]{R.id.footer_negative, R.id.footer_positive, R.id.footer_sub};
    private final int[] POSITIVE_NEGATIVE_STYLE = new int[]{R.styleable.FooterStyle_negativeDrawable,
            R.styleable.FooterStyle_positiveDrawable, R.styleable.FooterStyle_subDrawable};
    private boolean hasSubButton = false;


    public FooterView(Context context) {
        super(context);
        initialize(null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    private void initialize(final AttributeSet attrs) {
        // In the layout editor nothing is inflated and rootView stays null.
        if (!isInEditMode()) {
            rootView = inflate(getContext(), R.layout.layout_footer_view, null);
            addView(rootView);
            if (attrs != null) {
                // All drawables are read inside init, before the TypedArray is recycled.
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FooterStyle);
                boolean isThreeButton = a.getBoolean(R.styleable.FooterStyle_threeButton, false);
                init(isThreeButton, rootView, a);
                a.recycle();
            } else {
                init(false, rootView, null);
            }
        }
    }

    /**
     * This can run again through setThreeButton, which passes no TypedArray, so drawables set
     * earlier stay on the buttons.
     */
    private void init(final boolean isThreeButton, View view, final TypedArray a) {
        if (view == null) {
            // Without an inflated rootView (the layout editor) the parent is searched instead, and
            // it must contain the footer ids.
            view = (View) getParent();
        }

        int[] buttonid, stylearray;
        int[] disableid, disablestyle;

        if (isThreeButton) {
            view.findViewById(R.id.footer_negative_positive_container).setVisibility(View.GONE);
            view.findViewById(R.id.footer_three_button_container).setVisibility(View.VISIBLE);

            buttonid = THREE_BUTTON_ID;
            stylearray = THREE_BUTTON_STYLE;
            disableid = POSITIVE_NEGATIVE_BUTTON_ID;
            disablestyle = POSITIVE_NEGATIVE_STYLE;
        } else {
            view.findViewById(R.id.footer_three_button_container).setVisibility(View.GONE);
            view.findViewById(R.id.footer_negative_positive_container).setVisibility(View.VISIBLE);

            buttonid = POSITIVE_NEGATIVE_BUTTON_ID;
            stylearray = POSITIVE_NEGATIVE_STYLE;
            disableid = THREE_BUTTON_ID;
            disablestyle = THREE_BUTTON_STYLE;
        }

        for (int i = 0; i < buttonid.length; ++i) {
            buttonView[i] = (ImageView) view.findViewById(buttonid[i]);
            if (a != null && a.hasValue(stylearray[i])) {
                buttonView[i].setImageDrawable(a.getDrawable(stylearray[i]));
                // Only a drawable for the sub id turns the sub button on. The flag is never
                // cleared, so once set, later init calls leave the sub button as it is.
                if (buttonid[i] == R.id.footer_sub) {
                    hasSubButton = true;
                }
            }
        }

        if (!hasSubButton) {
            view.findViewById(R.id.footer_sub).setVisibility(View.GONE);
        }

        // The inactive row still gets its drawables, so a later switch through setThreeButton,
        // which reads no attributes, shows them.
        for (int i = 0; i < disableid.length; ++i) {
            final ImageView disableView = (ImageView) view.findViewById(disableid[i]);
            if (a != null && a.hasValue(disablestyle[i])) {
                disableView.setImageDrawable(a.getDrawable(disablestyle[i]));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        final View disable_overlay = rootView.findViewById(R.id.footer_disable_overlay);
        if (!enabled) {
            disable_overlay.setVisibility(View.VISIBLE);
        } else {
            disable_overlay.setVisibility(View.GONE);
        }

        super.setEnabled(enabled);
    }

    public int getNegativeButtonId() {
        return R.id.footer_negative;
    }

    public void setNegativeListener(final OnClickListener listener) {
        // Index 0 is the negative button only in two-button mode; in three-button mode it is the
        // left button.
        buttonView[0].setOnClickListener(listener);
    }

    public int getPositiveButtonId() {
        return R.id.footer_positive;
    }

    public void setPositiveListener(final OnClickListener listener) {
        buttonView[1].setOnClickListener(listener);
    }

    /**
     * index must be 0..2 or the array access throws.
     */
    public int getThreeButtonId(final int index) {
        return buttonView[index].getId();
    }

    public ImageView getThreeButton(final int index) {
        return buttonView[index];
    }

    public void setThreeButton(final boolean isThreeButton) {
        init(isThreeButton, rootView, null);
    }
}
