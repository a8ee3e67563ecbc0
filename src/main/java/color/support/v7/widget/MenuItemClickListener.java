package color.support.v7.widget;

import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;

/**
 * Hands a click on a menu item, on the bar or in the overflow, to the toolbar's listener.
 */
final class MenuItemClickListener implements ActionMenuView.OnMenuItemClickListener {
    final Toolbar toolbar;

    MenuItemClickListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return toolbar.onMenuItemClickListener != null && toolbar.onMenuItemClickListener.onMenuItemClick(item);
    }
}
