/*
 * Slides the list down as the animated value goes from 0 to 1: translationY = -height * (1 -
 * value), so height 300 at 0.5 gives -150, and at 1 the list rests at 0.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;
import android.widget.ListView;

final class ListTranslateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SpinnerDropdownPopup owner;

	final ListView listView;

	ListTranslateUpdateListener(SpinnerDropdownPopup owner, ListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		final float animatedValue = (Float) valueAnimator.getAnimatedValue();
		listView.setTranslationY(-SpinnerDropdownPopup.getViewHeight(listView) * (1.0f - animatedValue));
	}
}
