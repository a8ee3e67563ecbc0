package com.calvofen.support.dialog.panel;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Sets targetState once dragHelper is null or its continueSettling(true) returns false. Otherwise it queues itself
 * again.
 */
final class GuideSettleRunnable implements Runnable {
    final ColorGuideBehavior behavior;
    boolean posted;
    private final View view;
    int targetState;

    /**
     * Always returns true so it can be used inside a condition.
     */
    static boolean markPosted(GuideSettleRunnable runnable) {
        runnable.posted = true;
        return true;
    }

    GuideSettleRunnable(ColorGuideBehavior behavior, View view, int targetState) {
        this.behavior = behavior;
        this.view = view;
        this.targetState = targetState;
    }

    @Override
    public final void run() {
        if (this.behavior.dragHelper == null || !this.behavior.dragHelper.continueSettling(true)) {
            this.behavior.setStateInternal(this.targetState);
        } else {
            // Still settling: run again on the next animation frame
            ViewCompat.postOnAnimation(this.view, this);
        }
        // posted is cleared even when the run was just re-queued above.
        this.posted = false;
    }
}
