/*
 * Removes a global layout listener through the observer's removeOnGlobalLayoutListener method,
 * replacing the base class's call.
 */
package color.support.compat;

import android.view.ViewTreeObserver;

final class ViewTreeObserverApi16Impl extends ViewTreeObserverBaseImpl{

    @Override
    public final void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }
}
