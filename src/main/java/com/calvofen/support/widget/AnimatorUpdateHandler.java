package com.calvofen.support.widget;

import android.animation.ValueAnimator;

/**
 * Redraws the loading view on each frame of its animator; the view turns its arc as it draws.
 */
final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    final ColorLoadingView view;

    AnimatorUpdateHandler(ColorLoadingView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        view.invalidate();
    }
}
