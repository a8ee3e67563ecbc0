package color.support.v7.widget;

import android.view.View;

/**
 * Takes a long press on an action menu item, so it opens no tooltip; the item's haptic feedback is
 * off as well.
 */
final class ActionItemLongClickListener implements View.OnLongClickListener {
    ActionItemLongClickListener(ColorActionMenuViewV6 menuView) {
    }

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
