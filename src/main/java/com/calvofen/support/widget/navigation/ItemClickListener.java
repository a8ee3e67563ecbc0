/*
 * Handles item-view clicks: it asks the menu to perform the clicked item's action and marks the
 * item checked when the menu does not consume it. Label animations then play if the menu view is
 * updating and its selection differs from the item.
 */
package com.calvofen.support.widget.navigation;

import android.view.MenuItem;
import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final ColorNavigationMenuView menuView;

    ItemClickListener(ColorNavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onClick(View view) {
        MenuItem item = ((ColorNavigationItemView)view).getItemData();
        if (!this.menuView.menu.performItemAction(item, this.menuView.presenter, 0)) {
            item.setChecked(true);
        }

        if (this.menuView.updating && item != null && this.menuView.getSelectedId() != item.getItemId()) {
            ColorNavigationMenuView.playLabelAnimations(this.menuView);
        }

    }
}
