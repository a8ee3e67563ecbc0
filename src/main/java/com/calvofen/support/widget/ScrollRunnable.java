package com.calvofen.support.widget;

/**
 * Scrolls the list on by one row while a checkbox drag sits on its first or last visible row.
 */
final class ScrollRunnable implements Runnable {
    final ColorListView listView;

    ScrollRunnable(ColorListView listView) {
        this.listView = listView;
    }

    @Override
    public final void run() {
        if (this.listView.scrollUp) {
            this.listView.smoothScrollToPosition(this.listView.getFirstVisiblePosition() - 1);
        } else {
            this.listView.smoothScrollToPosition(this.listView.getLastVisiblePosition() + 1);
        }
    }
}
