/*
 * Click listener that passes a captured group position to the same item click handler used for
 * child rows.
 */
package com.calvofen.support.widget;

import android.view.View;

final class GroupClickListener implements View.OnClickListener {
    final ExpandableRecyclerConnector connector;
    final int groupPosition;

    GroupClickListener(ExpandableRecyclerConnector expandableRecyclerConnector, int groupPosition) {
        this.connector = expandableRecyclerConnector;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onClick(View view) {
        this.connector.itemClickHandler.onItemClick(this.groupPosition);
    }
}
