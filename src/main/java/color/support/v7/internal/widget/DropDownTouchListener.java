/*
 * Touch listener for the drop-down popup: after the base handling, an ACTION_DOWN outside the list
 * view's bounds dismisses the popup and consumes the event. For a 300 by 400 list, a down at (310,
 * 50) or (-1, 50) dismisses it, while a down at (299, 399) returns the base result.
 */
package color.support.v7.internal.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import color.support.v7.widget.PopupTouchListener;

final class DropDownTouchListener extends PopupTouchListener {
    final SpinnerDropdownPopup owner;

    DropDownTouchListener(SpinnerDropdownPopup owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        final boolean result = super.onTouch(view, event);
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            ListView listView = owner.getListView();
            // Width and height are exclusive bounds, so a touch exactly at x == width already
            // counts as outside.
            if (!((x < 0) || (x >= SpinnerDropdownPopup.getViewWidth(listView))
                    || (y < 0) || (y >= SpinnerDropdownPopup.getViewHeight(listView)))) {
                return result;
            }
            owner.dismiss();
            return true;
        }
        return result;
    }
}
