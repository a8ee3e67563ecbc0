/*
 * Forwards each frame of a ValueAnimator to the guide behavior's animationTarget as its progress;
 * frames arriving while animationTarget is null are dropped.
 */
package com.calvofen.support.dialog.panel;

import android.animation.ValueAnimator;

final class GuideAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorGuideBehavior behavior;

    GuideAnimatorUpdateListener(ColorGuideBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values, or this cast fails.
        float value = (Float) valueAnimator.getAnimatedValue();
        if (this.behavior.animationTarget != null) {
            this.behavior.animationTarget.setAnimationProgress(value);
        }
    }
}
