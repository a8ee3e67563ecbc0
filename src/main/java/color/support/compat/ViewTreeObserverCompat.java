/*
 * Static entry point that picks one listener-removal implementation per process and routes every
 * call through it.
 */
package color.support.compat;

import android.os.Build;
import android.view.ViewTreeObserver;

public final class ViewTreeObserverCompat {
    static ViewTreeObserverImpl impl;

    static {
        if(Build.VERSION.SDK_INT >= 16) {
            impl = new ViewTreeObserverApi16Impl();
        } else {
            impl = new ViewTreeObserverBaseImpl();
        }
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        impl.removeOnGlobalLayoutListener(observer, listener);
    }
}
