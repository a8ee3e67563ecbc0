/*
 * Runnable that, when run, hands its stored view and target state to
 * ColorGuideBehavior.settleToState, deferring that settle until the runnable executes.
 */
package com.calvofen.support.dialog.panel;

import android.view.View;

final class GuideSetStateRunnable implements Runnable {
    final ColorGuideBehavior behavior;
    final int targetState;
    final View view;

    GuideSetStateRunnable(ColorGuideBehavior behavior, View view, int targetState) {
        this.behavior = behavior;
        this.view = view;
        this.targetState = targetState;
    }

    @Override
    public final void run() {
        this.behavior.settleToState(this.view, this.targetState);
    }
}
