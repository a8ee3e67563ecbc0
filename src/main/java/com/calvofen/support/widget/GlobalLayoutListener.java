/*
 * Watches global layouts of the panel's view tree; when the activity's window width differs from
 * the width the panel holds as available, it recomputes mMaxWidth from the new width and asks the
 * panel to lay out again. If the context leads to no activity, nothing is done.
 */
package com.calvofen.support.widget;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.calvofen.support.util.ScreenUtil;

/**
 * Recomputes the panel's width cap whenever its activity's window is laid out at a new width.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ColorDraggableVerticalLinearLayout layout;

    GlobalLayoutListener(ColorDraggableVerticalLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onGlobalLayout() {
        Activity activity = ScreenUtil.getActivity(layout.getContext());
        if (activity == null) {
            return;
        }
        int windowWidth = ScreenUtil.getWindowWidth(activity);
        if (windowWidth != layout.mAvailableWidth) {
            layout.mMaxWidth = layout.computeMaxWidth(activity, windowWidth);
            layout.requestLayout();
        }
    }
}
