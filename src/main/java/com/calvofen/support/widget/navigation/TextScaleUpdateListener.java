/*
 * Applies each value from a TextScaleTransition animator to the text view's X and Y scale
 * together, so the text grows or shrinks uniformly.
 */
package com.calvofen.support.widget.navigation;

import android.animation.ValueAnimator;
import android.widget.TextView;

final class TextScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TextScaleTransition transition;
    final TextView textView;

    TextScaleUpdateListener(TextScaleTransition transition, TextView textView) {
        this.transition = transition;
        this.textView = textView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (float)animation.getAnimatedValue();
        textView.setScaleX(value);
        textView.setScaleY(value);
    }
}
