/*
 * Exposes thirty-one dimension resource ids in name order, so ids sharing a prefix sit together:
 * header, label cutout, popup items and popup width, round image, slide select, touch search and
 * underline. Each is a plain int handle. The unit (dp, sp or px) belongs to the resource, and
 * Resources converts it to pixels when it is read.
 */
package color.support.v7.res;

import color.support.v7.R;

/** The library's dimensions under the name its callers use; each field is the one in {@link R.dimen}. */
public final class Dimens {
    /**
     * The id carries no unit. The same id read with getDimension, getDimensionPixelSize or
     * getDimensionPixelOffset yields a float, a rounded int or a truncated int.
     */
    public static final int headerAlphaDistance = R.dimen.headerAlphaDistance;
    public static final int headerWidthDistance = R.dimen.headerWidthDistance;
    public static final int headerWidthInset = R.dimen.headerWidthInset;
    public static final int headerWidthOffset = R.dimen.headerWidthOffset;
    public static final int labelCutoutPadding = R.dimen.labelCutoutPadding;
    /**
     * Padding and margin ids are often read with getDimensionPixelOffset, which truncates, while
     * getDimensionPixelSize rounds and gives at least one pixel for a non-zero size. For example,
     * 0.4 px becomes 0 with the first and 1 with the second.
     */
    public static final int popupItemExtraPadding = R.dimen.popupItemExtraPadding;
    public static final int popupItemMinHeight = R.dimen.popupItemMinHeight;
    public static final int popupItemTextSize = R.dimen.popupItemTextSize;
    public static final int popupItemTitleLeftMargin = R.dimen.popupItemTitleLeftMargin;
    public static final int popupItemTitleMargin = R.dimen.popupItemTitleMargin;
    public static final int popupItemTitleRightMargin = R.dimen.popupItemTitleRightMargin;
    public static final int popupItemVerticalPadding = R.dimen.popupItemVerticalPadding;
    public static final int popupMinWidth = R.dimen.popupMinWidth;
    public static final int roundImageContentSize = R.dimen.roundImageContentSize;
    public static final int roundImageDefaultSize = R.dimen.roundImageDefaultSize;
    public static final int slide_select_item_height = R.dimen.slide_select_item_height;
    public static final int touchSearchFontSize = R.dimen.touchSearchFontSize;
    public static final int touchSearchGapOffset = R.dimen.touchSearchGapOffset;
    public static final int touchSearchGapWidth = R.dimen.touchSearchGapWidth;
    public static final int touchSearchIndexWidth = R.dimen.touchSearchIndexWidth;
    public static final int touchSearchItemTextSize = R.dimen.touchSearchItemTextSize;
    public static final int touchSearchPopupHeight = R.dimen.touchSearchPopupHeight;
    public static final int touchSearchPopupOffset = R.dimen.touchSearchPopupOffset;
    public static final int touchSearchPopupWidth = R.dimen.touchSearchPopupWidth;
    public static final int touchSearchRightMarginExtra = R.dimen.touchSearchRightMarginExtra;
    public static final int touchSearchTextPadding = R.dimen.touchSearchTextPadding;
    public static final int touchSearchTextPaddingLeft = R.dimen.touchSearchTextPaddingLeft;
    /**
     * Text sizes read with getDimension are in pixels, so they go to Paint.setTextSize or to
     * TextView.setTextSize with TypedValue.COMPLEX_UNIT_PX. The single-argument
     * TextView.setTextSize would treat the number as sp.
     */
    public static final int touchSearchTextSize = R.dimen.touchSearchTextSize;
    public static final int underlineBottomPadding = R.dimen.underlineBottomPadding;
    public static final int underlineExtraPadding = R.dimen.underlineExtraPadding;
    public static final int underlineTopPadding = R.dimen.underlineTopPadding;
}
