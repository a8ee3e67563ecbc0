package color.support.v7.widget;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.calvofen.support.widget.popupwindow.DropdownPopupWindow;
import com.calvofen.support.widget.popupwindow.PopupItem;

import java.util.ArrayList;

/**
 * Opens the menu items that are not on the bar in a DropdownPopupWindow below the overflow button;
 * a tap on one runs it as the menu would and closes the popup.
 */
final class OverflowButtonClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    final ColorActionMenuViewV6 menuView;
    final View overflowButton;

    OverflowButtonClickListener(ColorActionMenuViewV6 menuView, View overflowButton) {
        this.menuView = menuView;
        this.overflowButton = overflowButton;
    }

    @Override
    public final void onClick(View v) {
        if (menuView.overflowPopup == null) {
            menuView.overflowPopup = new DropdownPopupWindow(menuView.getContext());
            menuView.popupItems = new ArrayList();
            // The adapter keeps this list, which ColorActionMenuViewV6 refills while the popup shows.
            menuView.overflowPopup.setItems(menuView.popupItems);
            menuView.overflowPopup.setItemClickListener(this);
        }
        menuView.popupItems.clear();
        for (MenuItemImpl item : menuView.menu.getNonActionItems()) {
            String title = item.getTitle() != null ? item.getTitle().toString() : "";
            menuView.popupItems.add(new PopupItem(item.getIcon(), title, item.isEnabled()));
        }
        menuView.overflowPopup.show(overflowButton);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        menuView.overflowPopup.dismiss();
        menuView.menu.performItemAction(menuView.menu.getNonActionItems().get(position), 0);
    }
}
