/*
 * Holds one tab's state: text, icon, content description, custom view, badge flags and the value
 * from setCustomLayoutRes, plus links to the owning layout and the view showing the tab. Setters
 * return the tab for chaining; content setters ask tabView to refresh, while badge setters
 * invalidate the layout's tab strip. select and isSelected need an attached parent and throw
 * IllegalArgumentException otherwise. reset returns every field, links included, to its initial
 * value.
 */
package color.support.design.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class Tab {
    private int customLayoutRes;
    private View customView;
    private Drawable icon;
    private Object tag;
    /**
     * -1 while detached; isSelected compares it with the layout's selected index, so it must be
     * kept in step through setPosition.
     */
    private int position = -1;
    private CharSequence contentDescription;
    private CharSequence text;
    private int flags = 0;
    /**
     * Null while detached, in which case select and isSelected throw.
     */
    ColorTabLayout parent;
    ColorTabView tabView;

    Tab() {
    }

    public final int getFlags() {
        return this.flags;
    }

    public final int getCustomLayoutRes() {
        return this.customLayoutRes;
    }

    public final View getCustomView() {
        return this.customView;
    }

    /**
     * A view shown in place of the icon and text; its android.R.id.text1 and android.R.id.icon, if
     * any, still show them.
     */
    public final Tab setCustomView(View view) {
        this.customView = view;
        updateView();
        return this;
    }

    /**
     * The badge as BadgeDrawer draws it: 0 none, 1 a dot, 2 or 3 a box with the count that
     * setCustomLayoutRes gives.
     */
    public final Tab setFlags(int flags) {
        this.flags = flags;
        invalidateBadge();
        return this;
    }

    public final Tab setCustomLayoutRes(int count) {
        this.customLayoutRes = count;
        invalidateBadge();
        return this;
    }

    /**
     * Badges are painted in SlidingTabStrip.onDraw, so the strip rather than the tab view must be
     * invalidated; a detached tab skips this.
     */
    private void invalidateBadge() {
        if (this.parent != null) {
            this.parent.tabStrip.invalidate();
        }
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final int getPosition() {
        return this.position;
    }

    final void setPosition(int position) {
        this.position = position;
    }

    public final CharSequence getText() {
        return this.text;
    }

    public final Tab setIcon(Drawable drawable) {
        this.icon = drawable;
        updateView();
        return this;
    }

    public final Tab setText(CharSequence charSequence) {
        this.text = charSequence;
        updateView();
        return this;
    }

    public final void select() {
        if (this.parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        this.parent.selectTab(this);
    }

    public final boolean isSelected() {
        if (this.parent != null) {
            return this.parent.getSelectedTabPosition() == this.position;
        } else {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
    }

    public final Tab setContentDescription(CharSequence charSequence) {
        this.contentDescription = charSequence;
        updateView();
        return this;
    }

    public final CharSequence getContentDescription() {
        return this.contentDescription;
    }

    /**
     * Before the tab has a view, content changes are only stored.
     */
    private void updateView() {
        if (this.tabView != null) {
            this.tabView.updateView();
        }
    }

    final void reset() {
        this.parent = null;
        this.tabView = null;
        this.tag = null;
        this.icon = null;
        this.text = null;
        this.contentDescription = null;
        this.position = -1;
        this.customView = null;
        this.flags = 0;
        this.customLayoutRes = 0;
    }
}
