package com.calvofen.support.widget;

import android.animation.ValueAnimator;

/**
 * Fades the focused underline of a ColorAutoCompleteTextView as it loses focus. The animator must
 * produce Integer alpha values.
 */
final class UnfocusLineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorAutoCompleteTextView view;

    UnfocusLineUpdateListener(ColorAutoCompleteTextView colorAutoCompleteTextView) {
        this.view = colorAutoCompleteTextView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.focusAlpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.view.invalidate();
    }
}
