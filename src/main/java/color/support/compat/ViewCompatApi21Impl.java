package color.support.compat;

import android.view.View;

/**
 * Returns the inherit constant for every view, without asking the view.
 */
public final class ViewCompatApi21Impl extends ViewCompatApi17Impl {

    @Override
    public final int getLayoutDirection(View view) {
        return View.LAYOUT_DIRECTION_INHERIT;
    }
}
