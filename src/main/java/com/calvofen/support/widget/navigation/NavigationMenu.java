/*
 * Menu builder for the navigation view: adding a submenu throws, and each added item is made
 * exclusively checkable within its group.
 */
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Menu for the navigation view. It rejects submenus and holds back change
 * dispatch while each item is inserted.
 */
public final class NavigationMenu extends MenuBuilder {
    public NavigationMenu(Context context) {
        super(context);
    }

    @Override
    public final SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }

    @Override
    protected final MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        // Dispatch is paused around the add and the checkable change, so listeners hear about both
        // once dispatch restarts.
        this.stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }

        this.startDispatchingItemsChanged();
        return item;
    }
}
