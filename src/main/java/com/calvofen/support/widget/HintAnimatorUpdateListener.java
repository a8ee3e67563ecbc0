/*
 * Hands each frame of the hint animator, a float expansion fraction, to the text view's
 * collapsingHelper; the listener keeps no state besides the view it serves.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

/**
 * Moves the label of a ColorAutoCompleteTextView to each animated expansion fraction.
 */
final class HintAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorAutoCompleteTextView view;

    HintAnimatorUpdateListener(ColorAutoCompleteTextView colorAutoCompleteTextView) {
        this.view = colorAutoCompleteTextView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.collapsingHelper.setExpansionFraction(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
