package com.fenrevo.wunderroom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays an anim resource on a view and changes its visibility: VISIBLE as the animation starts,
 * GONE or INVISIBLE when it ends.
 */
public class VisibilityAnimation implements Animation.AnimationListener {
    private final View target;
    private final int visibility;

    /**
     * Starts the animation at once. visibility is VISIBLE, INVISIBLE or GONE.
     */
    public VisibilityAnimation(View target, int animRes, int visibility) {
        this.target = target;
        this.visibility = visibility;
        Animation animation = AnimationUtils.loadAnimation(target.getContext(), animRes);
        // The listener is attached before the start, so onAnimationEnd is always delivered here.
        animation.setAnimationListener(this);
        if (visibility == View.VISIBLE) {
            // A view that is not visible does not draw, so its animation would never start.
            target.setVisibility(View.VISIBLE);
        }
        target.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // For VISIBLE the view was already shown in the constructor.
        if (visibility != View.VISIBLE) {
            target.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
