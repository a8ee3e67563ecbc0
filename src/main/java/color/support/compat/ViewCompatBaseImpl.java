package color.support.compat;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Default view helper: layout direction comes from the view, text alignment reads as inherit, and
 * alignment writes are ignored.
 */
public class ViewCompatBaseImpl implements ViewCompatImpl{

    @SuppressLint("NewApi")
    @Override
    public int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }

    @Override
    public int getTextAlignment(View view) {
        return View.TEXT_ALIGNMENT_INHERIT;
    }

    @Override
    public void setTextAlignment(View view, int textAlignment) {
        return;
    }
}
