package color.support.v7.res;

import color.support.v7.R;

/** The library's strings under the name its callers use; each field is the one in {@link R.string}. */
public final class Strings {
    public static final int touchSearchHint = R.string.touchSearchHint;
}
