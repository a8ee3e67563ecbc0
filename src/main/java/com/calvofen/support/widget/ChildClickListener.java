/*
 * Click listener that forwards a fixed adapter position to the connector's item click handler. The
 * position is captured when the listener is created.
 */
package com.calvofen.support.widget;

import android.view.View;

final class ChildClickListener implements View.OnClickListener {
    final ExpandableRecyclerConnector connector;
    final int position;

    ChildClickListener(ExpandableRecyclerConnector expandableRecyclerConnector, int position) {
        this.connector = expandableRecyclerConnector;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.connector.itemClickHandler.onItemClick(this.position);
    }
}
