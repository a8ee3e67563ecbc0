/*
 * Drives one group's expand or collapse height: each frame sets the container view's layout height
 * to the animated integer and asks for a new layout. While an expanding animation runs on the last
 * group, it also keeps the list scrolled to its final row. The list is read through the animator's
 * viewRef, so if that yields null only the height changes.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Gives the animated group's child container each animated height.
 */
final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandAnimator animator;
    final boolean lastGroup;
    final int groupPosition;
    final boolean expanding;
    final View view;
    final GroupState groupState;

    ExpandUpdateListener(ExpandAnimator animator, boolean lastGroup, int groupPosition, boolean expanding,
            View view, GroupState groupState) {
        this.animator = animator;
        this.lastGroup = lastGroup;
        this.groupPosition = groupPosition;
        this.expanding = expanding;
        this.view = view;
        this.groupState = groupState;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.view.getLayoutParams().height = ((Integer) animation.getAnimatedValue()).intValue();
        this.view.requestLayout();
        // The last group's children grow below the list's last row, so the list follows them.
        ColorExpandableListView listView = (ColorExpandableListView) this.animator.viewRef.get();
        if (this.expanding && this.lastGroup && listView != null) {
            listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
        }
    }
}
