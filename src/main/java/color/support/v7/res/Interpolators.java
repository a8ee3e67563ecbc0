package color.support.v7.res;

import color.support.v7.R;

/** The library's interpolators under the name its callers use; each field is the one in {@link R.interpolator}. */
public final class Interpolators {
    public static final int popupInterpolator = R.interpolator.popup_interpolator;
}
