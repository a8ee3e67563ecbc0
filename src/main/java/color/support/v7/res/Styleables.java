/*
 * Exposes declare-styleable data in two kinds of field. Each int[] holds attribute ids, and each
 * int that follows it is a position in that array. ColorAutoCompleteTextView,
 * ColorFullPageStatement, ColorSlideSelectView and TouchSearchView come with indexes.
 * ViewDrawableStates has none, and RoundFrameLayout appears under lower-case names. The array goes
 * to obtainStyledAttributes, and its indexes read the TypedArray returned.
 */
package color.support.v7.res;

import color.support.v7.R;

/** The library's styleables under the name its callers use; each field is the one in {@link R.styleable}. */
public final class Styleables {
    /**
     * Pass this array with the AttributeSet to Context.obtainStyledAttributes. The TypedArray
     * returned has one slot per entry, in array order, and should be recycled after reading.
     */
    public static final int[] ColorAutoCompleteTextView = R.styleable.ColorAutoCompleteTextView;
    /**
     * An index, not an attribute id. It is the position of backgroundMode within the
     * ColorAutoCompleteTextView array, so it means something only on a TypedArray obtained with
     * that array.
     */
    public static final int ColorAutoCompleteTextView_backgroundMode = R.styleable.ColorAutoCompleteTextView_backgroundMode;
    public static final int ColorAutoCompleteTextView_boxMode = R.styleable.ColorAutoCompleteTextView_boxMode;
    public static final int ColorAutoCompleteTextView_boxTopInset = R.styleable.ColorAutoCompleteTextView_boxTopInset;
    public static final int ColorAutoCompleteTextView_cornerRadius = R.styleable.ColorAutoCompleteTextView_cornerRadius;
    public static final int ColorAutoCompleteTextView_hint = R.styleable.ColorAutoCompleteTextView_hint;
    public static final int ColorAutoCompleteTextView_hintAnimationEnabled = R.styleable.ColorAutoCompleteTextView_hintAnimationEnabled;
    public static final int ColorAutoCompleteTextView_hintTextColor = R.styleable.ColorAutoCompleteTextView_hintTextColor;
    public static final int ColorAutoCompleteTextView_labelTextSize = R.styleable.ColorAutoCompleteTextView_labelTextSize;
    public static final int ColorAutoCompleteTextView_strokeColor = R.styleable.ColorAutoCompleteTextView_strokeColor;
    public static final int ColorAutoCompleteTextView_strokeWidth = R.styleable.ColorAutoCompleteTextView_strokeWidth;
    /**
     * The same pairing holds here. A ColorFullPageStatement index used on another styleable's
     * TypedArray reads whichever attribute happens to sit at that position.
     */
    public static final int[] ColorFullPageStatement = R.styleable.ColorFullPageStatement;
    public static final int ColorFullPageStatement_buttonText = R.styleable.ColorFullPageStatement_buttonText;
    public static final int ColorFullPageStatement_exitText = R.styleable.ColorFullPageStatement_exitText;
    public static final int ColorFullPageStatement_statementText = R.styleable.ColorFullPageStatement_statementText;
    public static final int[] ColorSlideSelectView = R.styleable.ColorSlideSelectView;
    public static final int ColorSlideSelectView_entries = R.styleable.ColorSlideSelectView_entries;
    public static final int ColorSlideSelectView_offset = R.styleable.ColorSlideSelectView_offset;
    public static final int ColorSlideSelectView_selectedIndex = R.styleable.ColorSlideSelectView_selectedIndex;
    /**
     * TypedArray getters take a fallback, returned when neither the XML nor the style sets the
     * attribute, e.g. a.getDimensionPixelSize(TouchSearchView_textSize, fallback).
     */
    public static final int[] TouchSearchView = R.styleable.TouchSearchView;
    public static final int TouchSearchView_animDuration = R.styleable.TouchSearchView_animDuration;
    public static final int TouchSearchView_autoHeight = R.styleable.TouchSearchView_autoHeight;
    public static final int TouchSearchView_fontSize = R.styleable.TouchSearchView_fontSize;
    public static final int TouchSearchView_highlightColor = R.styleable.TouchSearchView_highlightColor;
    public static final int TouchSearchView_iconEnabled = R.styleable.TouchSearchView_iconEnabled;
    public static final int TouchSearchView_indexGravity = R.styleable.TouchSearchView_indexGravity;
    public static final int TouchSearchView_indicatorDrawable = R.styleable.TouchSearchView_indicatorDrawable;
    public static final int TouchSearchView_indicatorHeight = R.styleable.TouchSearchView_indicatorHeight;
    public static final int TouchSearchView_itemTextSize = R.styleable.TouchSearchView_itemTextSize;
    public static final int TouchSearchView_leftMargin = R.styleable.TouchSearchView_leftMargin;
    public static final int TouchSearchView_popupHeight = R.styleable.TouchSearchView_popupHeight;
    public static final int TouchSearchView_popupOffset = R.styleable.TouchSearchView_popupOffset;
    public static final int TouchSearchView_popupWidth = R.styleable.TouchSearchView_popupWidth;
    public static final int TouchSearchView_rightMargin = R.styleable.TouchSearchView_rightMargin;
    public static final int TouchSearchView_subPopupWidth = R.styleable.TouchSearchView_subPopupWidth;
    public static final int TouchSearchView_textColors = R.styleable.TouchSearchView_textColors;
    public static final int TouchSearchView_textPaddingLeft = R.styleable.TouchSearchView_textPaddingLeft;
    public static final int TouchSearchView_textSize = R.styleable.TouchSearchView_textSize;
    /**
     * Unlike the other arrays here, no index fields follow this one.
     */
    public static final int[] ViewDrawableStates = R.styleable.ViewDrawableStates;
    /**
     * Renamed from the R field RoundFrameLayout, and its index from RoundFrameLayout_radius; the
     * values are unchanged.
     */
    public static final int[] roundFrameLayout = R.styleable.RoundFrameLayout;
    public static final int roundFrameLayoutRadius = R.styleable.RoundFrameLayout_radius;
}
