/*
 * Pre-draw hook that invalidates the blurring view when the view it blurs has pending redraws, it
 * has none of its own and it is shown, so the blur follows changes in the content beneath it.
 */
package color.support.design.widget.blur;

import android.view.ViewTreeObserver;

/**
 * 使用该listener控制重绘的时机
 * 
 *
 */
final class BlurPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ColorBlurringView blurringView;

    BlurPreDrawListener(ColorBlurringView blurringView) {
        this.blurringView = blurringView;
    }

    @Override
    public final boolean onPreDraw() {
        // 自身不脏、被模糊的视图已脏且可显示时执行刷新操作
        if (!blurringView.isDirty() && blurringView.blurredView.isDirty() && blurringView.isShown()) {
            blurringView.invalidate();
        }

        // Returning true lets the current draw pass go ahead every time.
        return true;
    }
}
