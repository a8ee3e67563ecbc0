/*
 * Expands a menu item's action view inside the toolbar. expandItemActionView adds the collapse
 * button and the action view as children, hides the rest and marks the item expanded;
 * collapseItemActionView undoes those steps. Both calls work through the toolbar's
 * expandedActionView and collapseButtonView fields. The remaining MenuPresenter methods do nothing
 * or return empty values.
 */
package color.support.v7.widget;

import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Shows a menu item's action view in the toolbar in place of its other children, with the collapse
 * button before it, and takes it out again when the item collapses.
 */
final class ExpandedMenuPresenter implements MenuPresenter {
    final Toolbar toolbar;
    /**
     * The item whose action view is showing, or null when none; it is set on expand and cleared on
     * collapse.
     */
    MenuItemImpl currentExpandedItem;

    ExpandedMenuPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        // Must run before the parent check below, which reads collapseButtonView.
        Toolbar.ensureCollapseButtonView(toolbar);
        // addView throws IllegalStateException for a view that already has a parent, so the button
        // is added only when the toolbar does not hold it yet.
        if (toolbar.collapseButtonView.getParent() != toolbar) {
            toolbar.addView(toolbar.collapseButtonView);
        }
        toolbar.expandedActionView = item.getActionView();
        currentExpandedItem = item;
        if (toolbar.expandedActionView.getParent() != toolbar) {
            Toolbar.LayoutParams lp = Toolbar.createDefaultLayoutParams();
            // Keeps only the vertical bits of the toolbar's default gravity. With defaultGravity
            // CENTER_VERTICAL|END, the action view gets START|CENTER_VERTICAL.
            lp.gravity = Gravity.START | (toolbar.defaultGravity & Gravity.VERTICAL_GRAVITY_MASK);
            // viewType 2, like the collapse button, keeps it shown while the others are hidden.
            lp.viewType = 2;
            toolbar.addView(toolbar.expandedActionView, lp);
        }
        Toolbar.setChildrenHidden(toolbar, true);
        toolbar.requestLayout();
        // The item is marked expanded only after its view is in place. A CollapsibleActionView is
        // then told, so it is already attached when onActionViewExpanded runs.
        item.setActionViewExpanded(true);
        if (toolbar.expandedActionView instanceof CollapsibleActionView) {
            ((CollapsibleActionView) toolbar.expandedActionView).onActionViewExpanded();
        }
        return true;
    }

    @Override
    public final boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        // The view is told before it is removed, while it is still attached to the toolbar.
        if (toolbar.expandedActionView instanceof CollapsibleActionView) {
            ((CollapsibleActionView) toolbar.expandedActionView).onActionViewCollapsed();
        }
        toolbar.removeView(toolbar.expandedActionView);
        toolbar.removeView(toolbar.collapseButtonView);
        toolbar.expandedActionView = null;
        currentExpandedItem = null;
        Toolbar.setChildrenHidden(toolbar, false);
        toolbar.requestLayout();
        item.setActionViewExpanded(false);
        return true;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
    }

    @Override
    public final MenuView getMenuView(ViewGroup root) {
        // Has no view of its own; the action view goes straight into the toolbar.
        return null;
    }

    @Override
    public final void updateMenuView(boolean cleared) {
    }

    @Override
    public final void setCallback(Callback callback) {
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // Saves nothing, so this presenter brings back no expansion after a state restore.
        return null;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
    }
}
