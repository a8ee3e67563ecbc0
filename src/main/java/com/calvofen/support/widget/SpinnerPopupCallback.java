package com.calvofen.support.widget;

import android.view.WindowManager;

import color.support.v7.widget.ColorPopupWindow;

/**
 * The owner of a spinner's popup window: sets the window's attributes when it shows, animates its
 * dismissal and is told when it has closed.
 */
public interface SpinnerPopupCallback {
    void applyWindowAttributes(WindowManager.LayoutParams params);

    /** Dismisses the window, at the latest through {@link ColorPopupWindow#dismissImmediately()}. */
    void performDismiss(ColorPopupWindow window);

    void onDismissed();
}
