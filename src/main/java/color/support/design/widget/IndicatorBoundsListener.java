package color.support.design.widget;

import android.animation.ValueAnimator;

final class IndicatorBoundsListener implements ValueAnimator.AnimatorUpdateListener {
    final int endLeft;
    final int endRight;
    final int startLeft;
    final int startRight;
    final SlidingTabStrip tabStrip;

    /**
     * Called with start left, target left, start right, target right: the first field pair drives
     * the left edge, the second the right.
     */
    IndicatorBoundsListener(SlidingTabStrip slidingTabStrip, int i, int i2, int i3, int i4) {
        this.tabStrip = slidingTabStrip;
        this.startLeft = i;
        this.startRight = i2;
        this.endLeft = i3;
        this.endRight = i4;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedFraction = animator.getAnimatedFraction();
        this.tabStrip.setIndicatorBounds(AnimationUtils.lerp(this.startLeft, this.startRight, animatedFraction), AnimationUtils.lerp(this.endLeft, this.endRight, animatedFraction));
    }
}
