package com.calvofen.support.widget;

/**
 * Runs once an open row has closed again and tells the slide end listener.
 */
final class HideRunnable implements Runnable {
    final ColorSlideView slideView;

    HideRunnable(ColorSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public final void run() {
        this.slideView.hideRunnable = null;
        if (this.slideView.onSlideEndListener != null) {
            this.slideView.onSlideEndListener.onSlideEnd(this.slideView);
        }
    }
}
