package color.support.v7.res;

import color.support.v7.R;

/** The library's attributes under the name its callers use; each field is the one in {@link R.attr}. */
public final class Attrs {
    public static final int touchSearchViewStyle = R.attr.touchSearchViewStyle;
}
