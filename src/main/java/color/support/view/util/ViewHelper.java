/*
 * Forwards text alignment calls to one of three implementations chosen by SDK level: 21 and up, 17
 * through 20, or below 17.
 */
package color.support.view.util;

import android.os.Build;
import android.view.View;

import color.support.compat.ViewCompatApi17Impl;
import color.support.compat.ViewCompatApi21Impl;
import color.support.compat.ViewCompatBaseImpl;
import color.support.compat.ViewCompatImpl;

public final class ViewHelper {
    /**
     * Chosen once, at class load, from the running SDK level.
     */
    static ViewCompatImpl impl;

    static {
        // Text alignment exists from API 17.
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new ViewCompatApi21Impl();
        } else if (Build.VERSION.SDK_INT >= 17) {
            impl = new ViewCompatApi17Impl();
        } else {
            impl = new ViewCompatBaseImpl();
        }
    }

    /**
     * Uses whichever impl the static block picked; on SDK 19, for example, the call goes to
     * ViewCompatApi17Impl.
     */
    public static void setTextAlignment(View view, int textAlignment) {
        impl.setTextAlignment(view, textAlignment);
    }
}
