/*
 * Connects a MenuBuilder to a ColorNavigationMenuView, and setMenuView must run before
 * initForMenu, which hands the menu to the view. Menu changes arrive through updateMenuView, which
 * rebuilds the view's items when the menu was cleared and rebinds them otherwise. These calls are
 * ignored while the view has suspended updates during its own rebind. Saved state holds only the
 * selected item id, and restoring it passes that id back to the view.
 */
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

public final class ColorNavigationPresenter implements MenuPresenter {
    private MenuBuilder menu;
    private ColorNavigationMenuView menuView;
    private boolean updateSuspended = false;
    /**
     * Returned by getId; it is 0 until setDefaultMode sets it to 3.
     */
    private int labelVisibilityMode;

    public final void setMenuView(ColorNavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        this.menuView.initialize(this.menu);
    }

    @Override
    public final MenuView getMenuView(ViewGroup root) {
        // The same view is returned for any root.
        return this.menuView;
    }

    @Override
    public final void updateMenuView(boolean cleared) {
        // The menu view sets this flag around each item rebind, so notifications that arrive
        // during a rebind are dropped.
        if (this.updateSuspended) {
            return;
        }
        if (cleared) {
            this.menuView.buildMenuItems();
        } else {
            this.menuView.updateMenuItems();
        }
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final void setCallback(Callback cb) {
    }

    /**
     * getId() reports this mode.
     */
    public final void setDefaultMode() {
        this.labelVisibilityMode = 3;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public final boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public final int getId() {
        return this.labelVisibilityMode;
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState();
        // Only the selected id is saved; badges and positions are not.
        savedState.selectedId = this.menuView.getSelectedId();
        return savedState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Other Parcelable types are ignored, and an id that is not in the menu leaves the
        // selection unchanged.
        if (state instanceof SavedState) {
            this.menuView.selectItemById(((SavedState) state).selectedId);
        }
    }

    public final void setUpdateSuspended(boolean updateSuspended) {
        this.updateSuspended = updateSuspended;
    }

    /**
     * The parcel form is a single int, so the Parcel constructor must read in the same order that
     * writeToParcel writes.
     */
    static class SavedState implements Parcelable {
        public static final Parcelable.Creator CREATOR = new PresenterSavedStateCreator();
        int selectedId;

        SavedState() {
        }

        SavedState(Parcel in) {
            this.selectedId = in.readInt();
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.selectedId);
        }
    }
}
