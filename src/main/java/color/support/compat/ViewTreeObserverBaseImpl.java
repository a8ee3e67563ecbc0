/*
 * Removes a global layout listener through the observer's removeGlobalOnLayoutListener method, the
 * fallback below API 16.
 */
package color.support.compat;

import android.view.ViewTreeObserver;

class ViewTreeObserverBaseImpl implements ViewTreeObserverImpl {
    @Override
    public void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener){
        observer.removeGlobalOnLayoutListener(listener);
    }
}
