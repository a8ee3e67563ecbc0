/*
 * Popup dismiss listener: it removes the given global layout listener from the spinner's current
 * ViewTreeObserver and then hands off to the owner's dismissPopup.
 */
package color.support.v7.internal.widget;

import android.view.ViewTreeObserver;

import color.support.compat.ViewTreeObserverCompat;
import color.support.v7.widget.PopupDismissListener;

final class SpinnerDismissCallback implements PopupDismissListener {
	final SpinnerDropdownPopup owner;

	final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	SpinnerDismissCallback(SpinnerDropdownPopup owner, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
		this.owner = owner;
		this.layoutListener = layoutListener;
	}

    @Override
    public final void onDismiss() {
		final ViewTreeObserver viewTreeObserver_ = owner.spinner.getViewTreeObserver();
		// Removing the listener comes first, so a later layout pass cannot re-show the popup after
		// dismissal.
		if ((null != viewTreeObserver_)) {
			ViewTreeObserverCompat.removeOnGlobalLayoutListener(viewTreeObserver_, layoutListener);
		}
		owner.dismissPopup();

    }
}
