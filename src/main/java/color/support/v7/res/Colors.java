/*
 * Exposes nine colour resource ids as public constants in name order, whose names cover popup
 * items, round images, slide select, strokes and touch search.
 */
package color.support.v7.res;

import color.support.v7.R;

/** The library's colours under the name its callers use; each field is the one in {@link R.color}. */
public final class Colors {
    /**
     * A resource id, not a colour: Context.getColor or ContextCompat.getColor turns it into the
     * ARGB value, and getColorStateList reads a selector resource.
     */
    public static final int popupItemTextColor = R.color.popupItemTextColor;
    public static final int roundImageBorder = R.color.roundImageBorder;
    public static final int roundImageStroke = R.color.roundImageStroke;
    public static final int slide_select_highlight_background = R.color.slide_select_highlight_background;
    public static final int slide_select_text_highlight = R.color.slide_select_text_highlight;
    public static final int slide_select_text_normal = R.color.slide_select_text_normal;
    public static final int strokeColorDisabled = R.color.strokeColorDisabled;
    public static final int strokeColorNormal = R.color.strokeColorNormal;
    public static final int touchSearchHighlightColor = R.color.touchSearchHighlightColor;
}
