/*
 * Adapts View scroll changes, registered on API 23 and later, to SecondToolbarBehavior, so each
 * scroll of the target recomputes the toolbar's alpha and width.
 */
package com.calvofen.support.preference;

import android.view.View;

final class ScrollChangeListener implements View.OnScrollChangeListener {
    final SecondToolbarBehavior behavior;

    ScrollChangeListener(SecondToolbarBehavior behavior) {
        this.behavior = behavior;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The scroll coordinates are ignored; updateLayout reads the content's screen position
        // itself.
        this.behavior.updateLayout();
    }
}
