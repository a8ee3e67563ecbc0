/*
 * Animator listener for the end of a child collapse. It empties the child container, stops the
 * group's animation in the connector, and collapses the group there. Finally it resets the
 * container's tag to 0.
 */
package com.calvofen.support.widget;

import android.animation.Animator;

final class ChildCollapseListener extends ExpandAnimatorListener {
    final ExpandableRecyclerConnector connector;
    final ListContainerView childContainer;
    final int groupPosition;

    ChildCollapseListener(ExpandableRecyclerConnector expandableRecyclerConnector, ListContainerView childContainerView, int groupPosition) {
        super((byte) 0);
        this.connector = expandableRecyclerConnector;
        this.childContainer = childContainerView;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Children are cleared before the connector state changes, so the next layout does not
        // draw stale child views.
        this.childContainer.clearChildren();
        this.connector.stopAnimation(this.groupPosition);
        this.connector.collapseGroup(this.groupPosition);
        this.childContainer.setTag(Integer.valueOf(0));
    }
}
