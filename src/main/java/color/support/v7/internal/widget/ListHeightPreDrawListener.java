/*
 * One-shot pre-draw check that caps the list's height at the owner's dropdownWidth value. It
 * removes itself first, so it runs on one draw only.
 */
package color.support.v7.internal.widget;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

final class ListHeightPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final SpinnerDropdownPopup owner;

	final ListView listView;

	ListHeightPreDrawListener(SpinnerDropdownPopup owner, ListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
    public final boolean onPreDraw() {
		listView.getViewTreeObserver().removeOnPreDrawListener(this);
		if (SpinnerDropdownPopup.getViewHeight(listView) > owner.dropdownWidth) {
			// Returning false cancels this frame, so the next draw uses the new height.
			final ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			(layoutParams).height = owner.dropdownWidth;
			listView.setLayoutParams(layoutParams);
			return false;
		}
		return true;
	}
}
