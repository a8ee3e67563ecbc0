/*
 * Runs a 400 ms integer animation for expanding or collapsing a list group; animateExpand marks it
 * animating, sets the start and end values and installs a fresh update listener carrying that
 * group's details.
 */
package com.calvofen.support.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

final class ExpandAnimator extends ValueAnimator {
    boolean animating;
    WeakReference viewRef;

    public ExpandAnimator(ColorExpandableListView colorExpandableListView, TimeInterpolator timeInterpolator) {
        this.viewRef = new WeakReference(colorExpandableListView);
        setDuration(400L);
        setInterpolator(timeInterpolator);
    }

    public final void animateExpand(boolean expanding, boolean lastGroup, int groupPosition, View view,
            GroupState groupState, int startValue, int endValue) {
        this.animating = true;
        setIntValues(startValue, endValue);
        // Clearing first leaves only one listener, so reusing the animator stops it driving the
        // previous group.
        removeAllUpdateListeners();
        addUpdateListener(new ExpandUpdateListener(this, lastGroup, groupPosition, expanding, view, groupState));
    }
}
