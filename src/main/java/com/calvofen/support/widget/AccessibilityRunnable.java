/*
 * Runnable that makes a ColorCircleProgressBar send an accessibility event of type
 * TYPE_VIEW_SELECTED when it runs. The byte constructor only delegates to the private one.
 */
package com.calvofen.support.widget;

import android.view.accessibility.AccessibilityEvent;

final class AccessibilityRunnable implements Runnable {
    final ColorCircleProgressBar progressBar;

    private AccessibilityRunnable(ColorCircleProgressBar colorCircleProgressBar) {
        this.progressBar = colorCircleProgressBar;
    }

    AccessibilityRunnable(ColorCircleProgressBar colorCircleProgressBar, byte b) {
        this(colorCircleProgressBar);
    }

    @Override
    public final void run() {
        this.progressBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }
}
