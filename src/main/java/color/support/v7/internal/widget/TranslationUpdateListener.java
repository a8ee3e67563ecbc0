/*
 * Slides a ListView up in step with a float animator by setting its Y translation to minus its
 * height times the fraction. Before layout it falls back to the measured height. For a 400 px
 * list, 0.5 gives -200, and 1 moves the list up by its whole height.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;
import android.widget.ListView;

final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SpinnerDropdownPopup popup;
    final ListView listView;

    TranslationUpdateListener(SpinnerDropdownPopup popup, ListView listView) {
        this.popup = popup;
        this.listView = listView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        final float fraction = (Float) animation.getAnimatedValue();
        int height = listView.getHeight();
        if (height == 0) {
            height = listView.getMeasuredHeight();
        }
        listView.setTranslationY(-(height * fraction));
    }
}
