/*
 * Copies the eased progress value into the helper on every frame, without checking
 * animationEnabled.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EditTextHintHelper helper;

    ProgressUpdateListener(EditTextHintHelper editTextHintHelper) {
        this.helper = editTextHintHelper;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.helper.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
    }
}
