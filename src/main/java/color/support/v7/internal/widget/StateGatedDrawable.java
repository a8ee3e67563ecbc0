/*
 * Drawable wrapper whose state changes, drawing and visibility changes are passed to the wrapped
 * drawable only while it is enabled. While it is disabled they are ignored, and setState and
 * setVisible return false. It starts out enabled, and ListViewCompat switches it through
 * setSelectorEnabled.
 */
package color.support.v7.internal.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

final class StateGatedDrawable extends DrawableWrapper {
    private boolean enabled = true;

    public StateGatedDrawable(Drawable area) {
        super(area);
    }

    final void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean setState(int[] stateSet) {
        if (enabled) {
            return super.setState(stateSet);
        }
        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (enabled) {
            super.draw(canvas);
        }
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        if (enabled) {
            return super.setVisible(visible, restart);
        }
        return false;
    }
}
