/*
 * Menu callback that routes item selections back to the navigation view; mode changes are ignored.
 */
package com.calvofen.support.widget.navigation;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

final class NavigationMenuCallback implements MenuBuilder.Callback {
     final ColorNavigationView navigationView;

     NavigationMenuCallback(ColorNavigationView widget) {
        navigationView = widget;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // reselecting the current item is consumed without changing the selection
        if (navigationView.reselectListener != null && item.getItemId() == navigationView.getSelectedItemId()) {
            OnItemReselectedListener listener = navigationView.reselectListener;
            return true;
        } else {
            // A new selection always moves the menu view's highlight; the result is true only when
            // a guard is set and not blocked, so with no guard it is false.
            navigationView.menuView.updateSelectedPosition(item);
            return navigationView.selectionGuard != null && !navigationView.selectionGuard.isBlocked();
        }
    }
}
