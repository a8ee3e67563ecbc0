/*
 * Passes text alignment reads and writes straight to the View, while layout direction comes from
 * the base class.
 */
package color.support.compat;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewCompatApi17Impl extends ViewCompatBaseImpl {

    @SuppressLint("NewApi")
    @Override
    public final int getTextAlignment(View view) {
        return view.getTextAlignment();
    }

    @SuppressLint("NewApi")
    @Override
    public final void setTextAlignment(View view, int textAlignment) {
        view.setTextAlignment(textAlignment);
    }
}
