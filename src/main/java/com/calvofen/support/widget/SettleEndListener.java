package com.calvofen.support.widget;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Redraws the slide view's strip once the spring has settled an overscrolled row back to open.
 */
final class SettleEndListener implements DynamicAnimation.OnAnimationEndListener {
    final ColorSlideView slideView;

    SettleEndListener(ColorSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        this.slideView.invalidate();
    }
}
