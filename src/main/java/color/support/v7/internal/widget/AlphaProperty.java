/*
 * Exposes a Drawable's alpha as an int property with the given name. It reads the alpha through
 * DrawableCompat.getAlpha and writes it with setAlpha, so any target that is not a Drawable fails
 * with ClassCastException.
 */
package color.support.v7.internal.widget;

import android.graphics.drawable.Drawable;
import android.util.IntProperty;

import androidx.core.graphics.drawable.DrawableCompat;

final class AlphaProperty extends IntProperty {
    final SpinnerDropdownPopup popup;

    AlphaProperty(SpinnerDropdownPopup popup, String name) {
        super(name);
        this.popup = popup;
    }

    @Override
    public final Object get(Object object) {
        return DrawableCompat.getAlpha((Drawable) object);
    }

    @Override
    public final void setValue(Object object, int value) {
        ((Drawable) object).setAlpha(value);
    }
}
