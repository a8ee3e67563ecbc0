package color.support.v7.res;

import color.support.v7.R;

/** The library's integers under the name its callers use; each field is the one in {@link R.integer}. */
public final class Integers {
    public static final int popupAnimDuration = R.integer.popupAnimDuration;
    public static final int touchSearchAnimDuration = R.integer.touchSearchAnimDuration;
}
