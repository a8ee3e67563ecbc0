/*
 * Contract for removing a global layout listener from an observer.
 */
package color.support.compat;

import android.view.ViewTreeObserver;

interface ViewTreeObserverImpl {
    void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener);
}
