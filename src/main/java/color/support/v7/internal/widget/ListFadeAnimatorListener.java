/*
 * Animator listener for the drop-down's opening animation: when the animation starts, it moves the
 * list up by its full height and makes the drawable fully transparent. That is the starting frame
 * from which ListTranslateUpdateListener and DrawableAlphaUpdateListener move the list down and
 * fade the drawable in.
 */
package color.support.v7.internal.widget;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

final class ListFadeAnimatorListener implements Animator.AnimatorListener {
	final SpinnerDropdownPopup owner;

	final ListView listView;

	final Drawable drawable;

	ListFadeAnimatorListener(SpinnerDropdownPopup owner, ListView listView, Drawable drawable) {
		this.owner = owner;
		this.listView = listView;
		this.drawable = drawable;
	}

    @Override
    public final void onAnimationStart(Animator animation) {
		listView.setTranslationY(-SpinnerDropdownPopup.getViewHeight(listView));
		drawable.setAlpha(0);
		if ((null != owner.spinner.animationListener)) {
			SpinnerListener listener = owner.spinner.animationListener;
		}
	}

    @Override
    public final void onAnimationCancel(Animator animation) {
	}

    @Override
    public final void onAnimationEnd(Animator animation) {
		if ((null != owner.spinner.animationListener)) {
			SpinnerListener listener = owner.spinner.animationListener;
		}
	}

    @Override
    public final void onAnimationRepeat(Animator animation) {
	}
}
