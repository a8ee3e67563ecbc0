/*
 * When the dismiss animation ends, it clears the spinner's animatorSet and then dismisses the
 * popup window at once, if there is one. It also runs when ColorSpinner ends its animatorSet on
 * detach.
 */
package color.support.v7.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import color.support.v7.widget.ColorPopupWindow;

final class PopupDismissAnimatorListener extends AnimatorListenerAdapter {
	final SpinnerDropdownPopup owner;

	private final ColorPopupWindow popup;

	public PopupDismissAnimatorListener(SpinnerDropdownPopup owner, ColorPopupWindow popup) {
		this.owner = owner;
		this.popup = popup;
	}

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.spinner.animatorSet = null;
		if(!(popup==null)) {
			popup.dismissImmediately();
		}
	}
}
