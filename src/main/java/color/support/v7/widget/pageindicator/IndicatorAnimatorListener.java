/*
 * Handles the start and end of the marker slide: start records where the marker is now, and end
 * restores its exact width unless the handler cut the slide short.
 */
package color.support.v7.widget.pageindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class IndicatorAnimatorListener extends AnimatorListenerAdapter {
    final ColorPageIndicator indicator;

    IndicatorAnimatorListener(ColorPageIndicator indicator) {
        this.indicator = indicator;
    }

    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!indicator.animationCancelled) {
            // Keeps the left edge and resets the width to indicatorWidth, removing any widening
            // left by the clamps in the update listener.
            indicator.indicatorRect.right = indicator.indicatorRect.left + indicator.indicatorWidth;
            indicator.isStretching = false;
            indicator.pendingLayout = true;
            indicator.invalidate();
        }
        indicator.animationActive = false;
    }

    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        indicator.animationCancelled = false;
        indicator.animStartLeft = indicator.indicatorRect.left;
        indicator.animStartRight = indicator.indicatorRect.right;
    }
}
