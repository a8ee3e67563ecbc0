package color.support.v7.res;

import color.support.v7.R;

/** The library's ids under the name its callers use; each field is the one in {@link R.id}. */
public final class Id {
    public static final int toolbar = R.id.toolbar;
}
