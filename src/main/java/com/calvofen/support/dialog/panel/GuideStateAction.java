package com.calvofen.support.dialog.panel;

import android.view.View;

/**
 * Action bound to one fixed state. It forwards that state to setState and always returns true.
 */
final class GuideStateAction implements androidx.core.g.a.l {
    final ColorGuideBehavior behavior;
    final int state;

    GuideStateAction(ColorGuideBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean a(View view) {
        this.behavior.setState(this.state);
        return true;
    }
}
