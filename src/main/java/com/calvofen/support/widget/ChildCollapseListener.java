package com.calvofen.support.widget;

import android.animation.Animator;

final class ChildCollapseListener extends ExpandAnimatorListener {
    final ExpandableRecyclerConnector connector;
    final ChildContainerView childContainer;
    final int groupPosition;

    ChildCollapseListener(ExpandableRecyclerConnector expandableRecyclerConnector, ChildContainerView childContainerView, int groupPosition) {
        super((byte) 0);
        this.connector = expandableRecyclerConnector;
        this.childContainer = childContainerView;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The child views are dropped before the group is collapsed.
        this.childContainer.clearViews();
        ExpandableRecyclerConnector.access$1400(this.connector, this.groupPosition);
        this.connector.collapseGroup(this.groupPosition);
        // Tag 0 is set last, after collapseGroup.
        this.childContainer.setTag(Integer.valueOf(0));
    }
}
