/*
 * Animator listener that the drop-down popup can attach; at start and end, after calling the base
 * callbacks, it reads the spinner's animationListener when one is set.
 */
package color.support.v7.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SpinnerAnimatorListener extends AnimatorListenerAdapter {
    final SpinnerDropdownPopup owner;

    SpinnerAnimatorListener(SpinnerDropdownPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (null != owner.spinner.animationListener) {
            SpinnerListener listener = owner.spinner.animationListener;
        }
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        super.onAnimationStart(animation);
        if (null != owner.spinner.animationListener) {
            SpinnerListener listener = owner.spinner.animationListener;
        }
    }
}
