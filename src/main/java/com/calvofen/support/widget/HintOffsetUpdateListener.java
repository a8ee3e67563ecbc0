/*
 * Copies the animated shake offset into the helper and redraws the EditText.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

final class HintOffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EditTextHintHelper helper;

    HintOffsetUpdateListener(EditTextHintHelper editTextHintHelper) {
        this.helper = editTextHintHelper;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.helper.animationEnabled) {
            this.helper.hintOffset = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        }
        // The view is invalidated even when animation is disabled, so the offset stays where it
        // was while the view still redraws.
        this.helper.editText.invalidate();
    }
}
