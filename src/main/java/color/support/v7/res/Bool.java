package color.support.v7.res;

import color.support.v7.R;

/** The library's booleans under the name its callers use; each field is the one in {@link R.bool}. */
public final class Bool {
    public static final int second_toolbar_disabled = R.bool.second_toolbar_disabled;
}
