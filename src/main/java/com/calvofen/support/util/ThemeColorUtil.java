/*
 * Resolves one color attribute from the context's theme, giving 0 when the theme does not define
 * it.
 */
package com.calvofen.support.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeColorUtil {
    public static int resolveThemeColor(Context context, int attr) {
        int[] attrIds = {attr};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrIds);
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
