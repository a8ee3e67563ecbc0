package color.support.design.widget;

import android.animation.ValueAnimator;

final class IndicatorBoundsListener implements ValueAnimator.AnimatorUpdateListener {
    final int startRight;
    final int targetRight;
    final int startLeft;
    final int targetLeft;
    final SlidingTabStrip tabStrip;

    /**
     * Called with start left, target left, start right, target right: the first two arguments drive
     * the left edge, the last two the right.
     */
    IndicatorBoundsListener(SlidingTabStrip tabStrip, int startLeft, int targetLeft, int startRight, int targetRight) {
        this.tabStrip = tabStrip;
        this.startLeft = startLeft;
        this.targetLeft = targetLeft;
        this.startRight = startRight;
        this.targetRight = targetRight;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedFraction = animator.getAnimatedFraction();
        this.tabStrip.setIndicatorBounds(AnimationUtils.lerp(this.startLeft, this.targetLeft, animatedFraction), AnimationUtils.lerp(this.startRight, this.targetRight, animatedFraction));
    }
}
