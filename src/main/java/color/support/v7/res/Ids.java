/*
 * Exposes sixteen view ids as public constants in name order; their names cover a statement page,
 * popup lists, slide select and touch search views.
 */
package color.support.v7.res;

import color.support.v7.R;

/** The library's ids under the name its callers use; each field is the one in {@link R.id}. */
public final class Ids {
    /**
     * findViewById on an inflated layout returns the view carrying this id, or null when that
     * layout has no such view. Ids need not be unique across layouts, only within the searched
     * tree.
     */
    public static final int confirmButton = R.id.confirmButton;
    public static final int containerScroll = R.id.containerScroll;
    public static final int exitText = R.id.exitText;
    public static final int headerDivider = R.id.headerDivider;
    public static final int iconImage = R.id.iconImage;
    public static final int popupItemIcon = R.id.popupItemIcon;
    public static final int popupItemTitle = R.id.popupItemTitle;
    public static final int popupList = R.id.popupList;
    public static final int slide_select_anchor_text = R.id.slide_select_anchor_text;
    public static final int slide_select_item_text = R.id.slide_select_item_text;
    public static final int slide_select_list = R.id.slide_select_list;
    public static final int statementScroll = R.id.statementScroll;
    public static final int statementText = R.id.statementText;
    public static final int touchSearchPopupText = R.id.touchSearchPopupText;
    public static final int touchSearchSubContainer = R.id.touchSearchSubContainer;
    public static final int touchSearchSubScroll = R.id.touchSearchSubScroll;
}
