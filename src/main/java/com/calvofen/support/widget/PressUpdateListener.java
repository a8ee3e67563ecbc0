/*
 * Reads two named values from each frame of the button's press animator, stores brightness as is
 * and the expansion, truncated to an int, as inset, then redraws. The animator must carry holders
 * named exactly brightnessHolder and expandHolder.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

/**
 * Moves the button's brightness and expansion along its press or release animator.
 */
final class PressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorButton button;

    PressUpdateListener(ColorButton colorButton) {
        this.button = colorButton;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.button.brightness = ((Float) valueAnimator.getAnimatedValue("brightnessHolder")).floatValue();
        this.button.inset = (int) ((Float) valueAnimator.getAnimatedValue("expandHolder")).floatValue();
        this.button.invalidate();
    }
}
