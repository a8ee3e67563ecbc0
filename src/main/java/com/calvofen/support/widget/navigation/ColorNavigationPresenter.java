package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.os.Parcelable;

import androidx.appcompat.view.menu.ad;
import androidx.appcompat.view.menu.ae;
import androidx.appcompat.view.menu.am;
import androidx.appcompat.view.menu.o;
import androidx.appcompat.view.menu.s;

/**
 * Connects the menu to ColorNavigationMenuView. Only the selected item id is saved and restored.
 */
public final class ColorNavigationPresenter implements ad {
    private o menu;
    private ColorNavigationMenuView menuView;
    private boolean updateSuspended = false;
    private int labelVisibilityMode;

    public final void setMenuView(ColorNavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final void a(Context context, o menu) {
        this.menuView.a(this.menu);
        this.menu = menu;
    }

    /**
     * While suspended, updates are dropped. A cleared menu rebuilds every view; otherwise the
     * existing views are rebound.
     */
    @Override // androidx.appcompat.view.menu.ad
    public final void a(boolean cleared) {
        if (this.updateSuspended) {
            return;
        }
        if (cleared) {
            this.menuView.buildMenuItems();
        } else {
            this.menuView.updateMenuItems();
        }
    }

    @Override // androidx.appcompat.view.menu.ad
    public final void a(o menu, boolean allMenusAreClosing) {
    }

    @Override // androidx.appcompat.view.menu.ad
    public final boolean a(am subMenu) {
        return false;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final void a(ae cb) {
    }

    /**
     * c() reports this mode.
     */
    public final void setDefaultMode() {
        this.labelVisibilityMode = 3;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final boolean b() {
        return false;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final boolean b(s item) {
        return false;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final boolean c(s item) {
        return false;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final int c() {
        return this.labelVisibilityMode;
    }

    /**
     * Only the selected id is saved.
     */
    @Override // androidx.appcompat.view.menu.ad
    public final Parcelable f() {
        ColorNavigationPresenter$SavedState savedState = new ColorNavigationPresenter$SavedState();
        savedState.selectedId = this.menuView.getSelectedId();
        return savedState;
    }

    @Override // androidx.appcompat.view.menu.ad
    public final void a(Parcelable state) {
        // Parcelables of any other type are ignored.
        if (state instanceof ColorNavigationPresenter$SavedState) {
            this.menuView.selectItemById(((ColorNavigationPresenter$SavedState) state).selectedId);
        }
    }

    /**
     * The menu view toggles this around each item rebind.
     */
    public final void setUpdateSuspended(boolean updateSuspended) {
        this.updateSuspended = updateSuspended;
    }
}
