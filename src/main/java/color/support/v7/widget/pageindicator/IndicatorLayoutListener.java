/*
 * After a global layout, moves the marker onto the current page at once, with no animation, using
 * the same slot arithmetic as onPageSelected.
 */
package color.support.v7.widget.pageindicator;

import android.os.Build;
import android.view.ViewTreeObserver;

final class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ColorPageIndicator indicator;

    IndicatorLayoutListener(ColorPageIndicator indicator) {
        this.indicator = indicator;
    }

    public final void onGlobalLayout() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // One-shot from API 17 on; on older releases the listener stays registered and snaps
            // the marker back after every layout.
            indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        ColorPageIndicator target = indicator;
        int currentPage = indicator.currentPage;
        if (indicator.isLayoutRtl()) {
            // Mirrored slot: with totalWidth 60, padding 3, stride 12 and page 2, right = 60 - (3
            // + 24) = 33 and left = 27.
            target.targetRight = target.totalWidth - (target.indicatorPadding + currentPage * target.pageStride);
            target.targetLeft = target.targetRight - target.indicatorWidth;
        } else {
            target.targetRight =  target.indicatorPadding + (target.indicatorWidth + currentPage * target.pageStride);
            target.targetLeft = target.targetRight - target.indicatorWidth;
        }
        target.indicatorRect.left = target.targetLeft;
        target.indicatorRect.right = target.targetRight;
        target.invalidate();
    }
}
