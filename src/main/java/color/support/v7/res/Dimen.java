/*
 * Exposes eleven dimension resource ids in name order, named for badges, a category divider, a
 * page indicator and the toolbar; Dimens holds a separate, larger set.
 */
package color.support.v7.res;

import color.support.v7.R;

/** The library's dimensions under the name its callers use; each field is the one in {@link R.dimen}. */
public final class Dimen {
    /**
     * A dimension id: Resources.getDimensionPixelSize converts it to whole pixels for the current
     * density, and getDimension gives the unrounded float.
     */
    public static final int badge_border_gap = R.dimen.badge_border_gap;
    public static final int badge_min_height = R.dimen.badge_min_height;
    public static final int badge_small_size = R.dimen.badge_small_size;
    public static final int categoryDividerHeight = R.dimen.categoryDividerHeight;
    public static final int colorPageIndicatorGap = R.dimen.colorPageIndicatorGap;
    public static final int colorPageIndicatorPadding = R.dimen.colorPageIndicatorPadding;
    public static final int colorPageIndicatorWidth = R.dimen.colorPageIndicatorWidth;
    public static final int toolbar_fade_range = R.dimen.toolbar_fade_range;
    public static final int toolbar_scale_offset = R.dimen.toolbar_scale_offset;
    public static final int toolbar_scale_range = R.dimen.toolbar_scale_range;
    public static final int toolbar_width_delta = R.dimen.toolbar_width_delta;
}
