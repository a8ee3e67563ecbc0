package com.calvofen.support.widget;

import android.animation.ValueAnimator;

/**
 * Copies the slide view's background alpha from its animator, so onDraw dims the row with it.
 */
final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorSlideView slideView;

    AlphaUpdateListener(ColorSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.slideView.backgroundAlpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.slideView.invalidate();
    }
}
