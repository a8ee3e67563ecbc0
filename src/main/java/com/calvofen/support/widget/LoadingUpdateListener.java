/*
 * Copies each animated angle, a float from 0 to 360, into the switch's loadingAngle and
 * invalidates it, so the next onDraw starts the loading arc at that angle.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;

/**
 * Turns the loading arc of a ColorSwitch and redraws it.
 */
final class LoadingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorSwitch view;

    LoadingUpdateListener(ColorSwitch colorSwitch) {
        this.view = colorSwitch;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.loadingAngle = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
