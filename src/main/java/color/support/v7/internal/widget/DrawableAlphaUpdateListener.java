/*
 * Animator update callback that copies each animated Integer value onto a drawable's alpha; the
 * animator must produce Integer values or the cast throws ClassCastException.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

final class DrawableAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SpinnerDropdownPopup owner;

	final Drawable drawable;

	DrawableAlphaUpdateListener(SpinnerDropdownPopup owner, Drawable drawable) {
		this.owner = owner;
		this.drawable = drawable;
	}

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		drawable.setAlpha(((Integer) valueAnimator.getAnimatedValue()).intValue());
	}
}
