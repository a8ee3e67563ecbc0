/*
 * Moves the marker's edges on each frame of the slide, interpolating from the captured start edges
 * to the targets, and never lets the marker become narrower than one dot.
 */
package color.support.v7.widget.pageindicator;

import android.animation.ValueAnimator;

final class IndicatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorPageIndicator indicator;

    IndicatorUpdateListener(ColorPageIndicator indicator) {
        this.indicator = indicator;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = ((Float) animation.getAnimatedValue()).floatValue();
        if (!indicator.animationCancelled) {
            float leftDiff = indicator.animStartLeft - indicator.targetLeft;
            float rightDiff = indicator.animStartRight - indicator.targetRight;
            // Step toward the target, where progress is the interpolated value: start 3, target 27
            // and progress 0.5 give 3 + 24 * 0.5 = 15.
            float newLeft = indicator.animStartLeft - leftDiff * progress;
            // Clamped against the previous frame's right edge so the left edge never comes within
            // indicatorWidth of it; the right edge below is clamped the same way against the old
            // left.
            if (newLeft > indicator.indicatorRect.right - indicator.indicatorWidth)
                newLeft = indicator.indicatorRect.right - indicator.indicatorWidth;
            float newRight = indicator.animStartRight - rightDiff * progress;
            if (newRight < indicator.indicatorRect.left + indicator.indicatorWidth)
                newRight = indicator.indicatorRect.left + indicator.indicatorWidth;
            // Without stretching, only one edge moves, chosen by isExpandingRight.
            if (!indicator.isStretching) {
                if (indicator.isExpandingRight)
                    indicator.indicatorRect.right = newRight;
                else
                    indicator.indicatorRect.left = newLeft;
            } else {
                indicator.indicatorRect.left = newLeft;
                indicator.indicatorRect.right = newRight;
            }
            indicator.invalidate();
        }
    }
}
