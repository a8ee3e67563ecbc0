/*
 * One popup row's data: an optional icon, a title, and whether the row can be clicked;
 * PopupItemAdapter reads it to build each row.
 */
package com.calvofen.support.widget.popupwindow;

import android.graphics.drawable.Drawable;

public final class PopupItem {
    private Drawable icon;
    private String title;
    /**
     * Resource id used for the icon when no drawable is set; 0 means no resource.
     */
    private int iconResId;
    private boolean enabled;

    public PopupItem(String t, boolean b) {
        this(null, t, b);
    }

    public PopupItem(Drawable d, String t, boolean b) {
        icon = d;
        title = t;
        enabled = b;
    }

    public final int getIconResId() {
        return iconResId;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
