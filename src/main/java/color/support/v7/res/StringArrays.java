package color.support.v7.res;

import color.support.v7.R;

/** The library's string arrays under the name its callers use; each field is the one in {@link R.array}. */
public final class StringArrays {
    public static final int touchSearchIconLetters = R.array.touchSearchIconLetters;
    public static final int touchSearchLetters = R.array.touchSearchLetters;
    public static final int touchSearchSectionLabels = R.array.touchSearchSectionLabels;
}
