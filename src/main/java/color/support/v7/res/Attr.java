/*
 * Exposes nine theme attribute ids as public constants, listed in name order; eight of them end in
 * Style and one is themeColor.
 */
package color.support.v7.res;

import color.support.v7.R;

/** The library's attributes under the name its callers use; each field is the one in {@link R.attr}. */
public final class Attr {
    /**
     * An attribute id holds no value itself; it is resolved against a theme at runtime, for
     * example through Theme.obtainStyledAttributes or Theme.resolveAttribute.
     */
    public static final int activityDialogPreferenceStyle = R.attr.activityDialogPreferenceStyle;
    public static final int colorSwitchPreferenceCompatStyle = R.attr.colorSwitchPreferenceCompatStyle;
    public static final int colorSwitchPreferenceStyle = R.attr.colorSwitchPreferenceStyle;
    public static final int colorSwitchWithDividerPreferenceStyle = R.attr.colorSwitchWithDividerPreferenceStyle;
    public static final int jumpPreferenceStyle = R.attr.jumpPreferenceStyle;
    public static final int markPreferenceStyle = R.attr.markPreferenceStyle;
    public static final int slideSelectPreferenceStyle = R.attr.slideSelectPreferenceStyle;
    public static final int switchLoadingPreferenceStyle = R.attr.switchLoadingPreferenceStyle;
    public static final int themeColor = R.attr.themeColor;
}
