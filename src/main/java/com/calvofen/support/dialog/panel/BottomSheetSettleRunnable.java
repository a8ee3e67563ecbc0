package com.calvofen.support.dialog.panel;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Completes a settle. It sets targetState once dragHelper is null or its continueSettling(true) returns false, and
 * re-queues itself otherwise.
 */
final class BottomSheetSettleRunnable implements Runnable {
    final ColorBottomSheetBehavior behavior;
    boolean posted;
    private final View view;
    int targetState;

    /**
     * Sets posted and always returns true, so the call can sit inside a boolean expression.
     */
    static boolean markPosted(BottomSheetSettleRunnable runnable) {
        runnable.posted = true;
        return true;
    }

    BottomSheetSettleRunnable(ColorBottomSheetBehavior behavior, View view, int targetState) {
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
        // posted is cleared even after re-queueing above, so it can read false while a run is
        // still pending.
        this.posted = false;
    }
}
