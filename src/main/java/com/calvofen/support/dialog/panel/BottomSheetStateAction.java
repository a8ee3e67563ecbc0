package com.calvofen.support.dialog.panel;

import android.view.View;

/**
 * Action bound to one fixed state. Invoking it passes that state to setState and always reports
 * true.
 */
final class BottomSheetStateAction implements androidx.core.g.a.l {
    final ColorBottomSheetBehavior behavior;
    final int state;

    BottomSheetStateAction(ColorBottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean a(View view) {
        this.behavior.setState(this.state);
        return true;
    }
}
