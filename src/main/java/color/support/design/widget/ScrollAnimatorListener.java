/*
 * Scrolls the tab layout horizontally to each value the animator produces, keeping the vertical
 * scroll at zero; the animator must therefore produce Integer values.
 */
package color.support.design.widget;

import android.animation.ValueAnimator;

final class ScrollAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorTabLayout tabLayout;

    ScrollAnimatorListener(ColorTabLayout colorTabLayout) {
        this.tabLayout = colorTabLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.tabLayout.scrollTo(((Integer) animator.getAnimatedValue()).intValue(), 0);
    }
}
