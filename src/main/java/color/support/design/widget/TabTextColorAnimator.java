package color.support.design.widget;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Moves the indicator in two halves: it shrinks to a minimum width at a middle point, then grows
 * to the target.
 */
final class TabTextColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    final int centerEnd;
    final int centerStart;
    final int endCenter;
    final int endLeftOffset;
    final int leftOffset;
    final int rightOffset;
    final SlidingTabStrip tabStrip;
    final TextView textView;
    final ColorTabView tabView;

    /**
     * Arguments arrive as minimum width, start right, start left, middle left, target right,
     * target left; the field names do not follow that order.
     */
    TabTextColorAnimator(SlidingTabStrip slidingTabStrip, TextView textView, ColorTabView colorTabView, int i, int i2, int i3, int i4, int i5, int i6) {
        this.tabStrip = slidingTabStrip;
        this.textView = textView;
        this.tabView = colorTabView;
        this.leftOffset = i;
        this.rightOffset = i2;
        this.centerStart = i3;
        this.centerEnd = i4;
        this.endLeftOffset = i5;
        this.endCenter = i6;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The target text moves with the fraction and the earlier tab's text with 1 - fraction;
        // alpha always comes from selectedTextColor.
        float animatedFraction = animator.getAnimatedFraction();
        this.textView.setTextColor(Color.argb(Color.alpha(this.tabStrip.tabLayout.selectedTextColor), (int) Math.abs(((float) Color.red(this.tabStrip.tabLayout.normalTextColor)) - (((float) this.tabStrip.tabLayout.redDelta) * animatedFraction)), (int) Math.abs(((float) Color.green(this.tabStrip.tabLayout.normalTextColor)) - (((float) this.tabStrip.tabLayout.greenDelta) * animatedFraction)), (int) Math.abs(((float) Color.blue(this.tabStrip.tabLayout.normalTextColor)) - (((float) this.tabStrip.tabLayout.blueDelta) * animatedFraction))));
        this.tabView.customTextView.setTextColor(Color.argb(Color.alpha(this.tabStrip.tabLayout.selectedTextColor), (int) Math.abs(((float) Color.red(this.tabStrip.tabLayout.normalTextColor)) - (((float) this.tabStrip.tabLayout.redDelta) * (1.0f - animatedFraction))), (int) Math.abs(((float) Color.green(this.tabStrip.tabLayout.normalTextColor)) - (((float) this.tabStrip.tabLayout.greenDelta) * (1.0f - animatedFraction))), (int) Math.abs(((float) Color.blue(this.tabStrip.tabLayout.normalTextColor)) - (((float) this.tabStrip.tabLayout.blueDelta) * (1.0f - animatedFraction)))));
        int width;
        int left;
        // E.g. start 100..200 and target 300..360 give minimum 18 and middle 231, so at 0.5 the
        // indicator spans 231..249.
        if (((double) animatedFraction) <= 0.5d) {
            float f = 2.0f * animatedFraction;
            width = (int) (((float) this.leftOffset) + (((float) ((this.rightOffset - this.centerStart) - this.leftOffset)) * (1.0f - f)));
            left = (int) (((float) this.centerStart) + (((float) (this.centerEnd - this.centerStart)) * f));
        } else {
            float f = (float) ((((double) animatedFraction) - 0.5d) * 2.0d);
            width = (int) (((float) this.leftOffset) + (((float) ((this.endLeftOffset - this.endCenter) - this.leftOffset)) * f));
            left = (int) (((float) this.centerEnd) + (((float) (this.endCenter - this.centerEnd)) * f));
        }
        this.tabStrip.setIndicatorBounds(left, left + width);
    }
}
