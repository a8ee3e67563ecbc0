/*
 * Copies the animated highlight alpha into the helper only while animation is enabled.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

final class LineAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EditTextHintHelper helper;

    LineAlphaUpdateListener(EditTextHintHelper editTextHintHelper) {
        this.helper = editTextHintHelper;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.helper.animationEnabled) {
            this.helper.lineAlpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        }
    }
}
