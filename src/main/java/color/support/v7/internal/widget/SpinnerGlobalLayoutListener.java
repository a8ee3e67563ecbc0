/*
 * For each global layout while it is registered, it recomputes the popup's content width, adds the
 * list's pre-draw height check and shows the popup again.
 */
package color.support.v7.internal.widget;

import android.view.ViewTreeObserver;

import color.support.compat.view.GlobalLayoutCompat;

final class SpinnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SpinnerDropdownPopup owner;

    SpinnerGlobalLayoutListener(SpinnerDropdownPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        GlobalLayoutCompat.onGlobalLayout();
        owner.computeContentWidth();
        owner.addPreDrawListener(owner.getListView());
        owner.show();
    }
}
