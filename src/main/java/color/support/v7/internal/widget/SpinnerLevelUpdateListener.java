/*
 * Turns the spinner's arrow from the animated float, in the same way as setAnimationFraction: 0.25
 * gives level 2500. It invalidates the spinner so that dispatchDraw repaints the arrow.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;

final class SpinnerLevelUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SpinnerDropdownPopup owner;

	SpinnerLevelUpdateListener(SpinnerDropdownPopup owner) {
		this.owner = owner;
	}

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		final float animatedValue = (Float) valueAnimator.getAnimatedValue();
		if(!(owner.spinner.arrowDrawable==null)) {
			owner.spinner.arrowDrawable.setLevel((int) (10000.0f * animatedValue));
			owner.spinner.invalidate();
		}
	}
}
