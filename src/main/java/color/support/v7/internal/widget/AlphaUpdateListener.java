/*
 * Copies each animated value onto one Drawable's alpha. Because of the Integer cast it fits only
 * int animators, such as the 102-to-0 background fade in the dropdown's dismiss animation.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SpinnerDropdownPopup popup;
    final Drawable drawable;

    AlphaUpdateListener(SpinnerDropdownPopup popup, Drawable drawable) {
        this.popup = popup;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        drawable.setAlpha((Integer) animation.getAnimatedValue());
    }
}
