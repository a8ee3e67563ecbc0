/*
 * Animator listener for the end of a group collapse. It clears the child container and stops the
 * group's animation. It then rebuilds the connector's group metadata and refreshes the affected
 * rows.
 */
package com.calvofen.support.widget;

import android.animation.Animator;

final class GroupCollapseListener extends ExpandAnimatorListener {
    final ExpandableRecyclerConnector connector;
    final ListContainerView childContainer;
    final int groupPosition;
    final int index;

    GroupCollapseListener(ExpandableRecyclerConnector expandableRecyclerConnector, ListContainerView childContainerView, int groupPosition, int index) {
        super((byte) 0);
        this.connector = expandableRecyclerConnector;
        this.childContainer = childContainerView;
        this.groupPosition = groupPosition;
        this.index = index;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.childContainer.clearChildren();
        this.connector.stopAnimation(this.groupPosition);
        this.connector.refreshGroupMetadata();
        // The range starts one row before index and runs to the end of the list. With index 4 and
        // 10 items, it refreshes rows 3 to 9.
        this.connector.notifyItemRangeChanged(this.index - 1, (this.connector.getItemCount() - this.index) + 1);
        this.childContainer.setTag(Integer.valueOf(0));
    }
}
