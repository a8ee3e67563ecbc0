package com.oppo.support.widget;

/**
 * Closes the letter popup; posted a second after the finger lifts.
 */
final class HideRunnable implements Runnable {
    final OppoTouchSearchView view;

    HideRunnable(OppoTouchSearchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.popupWindow.dismiss();
    }
}
