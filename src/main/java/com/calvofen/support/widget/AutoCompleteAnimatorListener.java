/*
 * Copies each animated integer into the text view's focusLineEnd, then invalidates the view so its
 * next draw uses the new value.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

final class AutoCompleteAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorAutoCompleteTextView view;

    AutoCompleteAnimatorListener(ColorAutoCompleteTextView colorAutoCompleteTextView) {
        this.view = colorAutoCompleteTextView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must run on int values; any other value type would fail this Integer cast.
        this.view.focusLineEnd = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.view.invalidate();
    }
}
