/*
 * Per animation frame, cross-fades two tab labels and moves the indicator. The target label's red,
 * green and blue move away from normalTextColor by the layout's per-channel deltas scaled by the
 * fraction, while the previously selected label runs the same blend with the fraction reversed;
 * alpha comes from selectedTextColor for both. The indicator first narrows to minWidth while
 * sliding to middleLeft, then widens to the target width while sliding to targetLeft, and each
 * frame's bounds go through setIndicatorBounds.
 */
package color.support.design.widget;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.widget.TextView;

final class TabTextColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    final int middleLeft;
    final int startLeft;
    final int targetLeft;
    final int targetRight;
    final int minWidth;
    final int startRight;
    final SlidingTabStrip tabStrip;
    final TextView textView;
    final ColorTabView tabView;

    /**
     * Arguments arrive as minimum width, start right, start left, middle left, target right,
     * target left.
     */
    TabTextColorAnimator(SlidingTabStrip tabStrip, TextView textView, ColorTabView tabView, int minWidth, int startRight, int startLeft, int middleLeft, int targetRight, int targetLeft) {
        this.tabStrip = tabStrip;
        this.textView = textView;
        this.tabView = tabView;
        this.minWidth = minWidth;
        this.startRight = startRight;
        this.startLeft = startLeft;
        this.middleLeft = middleLeft;
        this.targetRight = targetRight;
        this.targetLeft = targetLeft;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedFraction = animator.getAnimatedFraction();
        // Example: red 200 and redDelta 100 at fraction 0.5 give 150; Math.abs turns any negative
        // channel result positive.
        this.textView.setTextColor(Color.argb(Color.alpha(this.tabStrip.tabLayout.selectedTextColor), (int) Math.abs(Color.red(this.tabStrip.tabLayout.normalTextColor) - this.tabStrip.tabLayout.redDelta * animatedFraction), (int) Math.abs(Color.green(this.tabStrip.tabLayout.normalTextColor) - this.tabStrip.tabLayout.greenDelta * animatedFraction), (int) Math.abs(Color.blue(this.tabStrip.tabLayout.normalTextColor) - this.tabStrip.tabLayout.blueDelta * animatedFraction)));
        this.tabView.customTextView.setTextColor(Color.argb(Color.alpha(this.tabStrip.tabLayout.selectedTextColor), (int) Math.abs(Color.red(this.tabStrip.tabLayout.normalTextColor) - this.tabStrip.tabLayout.redDelta * (1.0f - animatedFraction)), (int) Math.abs(Color.green(this.tabStrip.tabLayout.normalTextColor) - this.tabStrip.tabLayout.greenDelta * (1.0f - animatedFraction)), (int) Math.abs(Color.blue(this.tabStrip.tabLayout.normalTextColor) - this.tabStrip.tabLayout.blueDelta * (1.0f - animatedFraction))));
        int width;
        int left;
        // Example: start 100..200, target 300..360, minWidth 18 and middleLeft 231 at fraction
        // 0.25 give width 59 and left 165, so 165..224.
        if (animatedFraction <= 0.5d) {
            float f = 2.0f * animatedFraction;
            width = (int) (this.minWidth + ((this.startRight - this.startLeft) - this.minWidth) * (1.0f - f));
            left = (int) (this.startLeft + (this.middleLeft - this.startLeft) * f);
        } else {
            float f = (float) ((animatedFraction - 0.5d) * 2.0d);
            width = (int) (this.minWidth + ((this.targetRight - this.targetLeft) - this.minWidth) * f);
            left = (int) (this.middleLeft + (this.targetLeft - this.middleLeft) * f);
        }
        this.tabStrip.setIndicatorBounds(left, left + width);
    }
}
