/*
 * Forwards each value of a float animator to the spinner's setAnimationFraction; the dropdown's
 * dismiss animation drives it from 1 down to 0 over 300 ms.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;

final class SpinnerFractionListener implements ValueAnimator.AnimatorUpdateListener {
    final SpinnerDropdownPopup popup;

    SpinnerFractionListener(SpinnerDropdownPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        popup.spinner.setAnimationFraction(animatedValue);
    }
}
