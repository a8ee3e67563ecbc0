/*
 * Lets callers swap in different implementations of these view operations.
 */
package color.support.compat;

import android.view.View;

public interface ViewCompatImpl {
    int getTextAlignment(View view);
    void setTextAlignment(View view, int textAlignment);
    int getLayoutDirection(View view);
}
