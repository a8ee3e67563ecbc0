package color.support.v7.res;

import color.support.v7.R;

/** The library's styles under the name its callers use; each field is the one in {@link R.style}. */
public final class Styles {
    public static final int ColorAutoCompleteTextViewStyle = R.style.ColorAutoCompleteTextViewStyle;
}
