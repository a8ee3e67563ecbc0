/*
 * Added to each indicator animation the strip starts: on end or cancel it makes the animated-to
 * tab the selected position and zeroes indicatorOffset, so later layout passes place the indicator
 * squarely on that tab.
 */
package color.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SelectionEndListener extends AnimatorListenerAdapter {
    final int position;
    final SlidingTabStrip tabStrip;

    SelectionEndListener(SlidingTabStrip tabStrip, int position) {
        this.tabStrip = tabStrip;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.tabStrip.selectedPosition = this.position;
        this.tabStrip.indicatorOffset = 0.0f;
    }
}
