/*
 * Shows an ExpandableListAdapter through a RecyclerView with a vertical LinearLayoutManager,
 * wrapping the adapter in an ExpandableRecyclerConnector that flattens groups and expanded
 * children into rows. onItemClick takes a flat row position and asks the connector what it holds:
 * a group goes back to the connector to toggle, a child goes to the listener. setAdapter has to
 * run before any click, since onItemClick reads the connector.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of an ExpandableListAdapter's groups: a tap on a group expands or collapses it
 * with an animation, a tap on a child goes to the child click listener.
 */
public class ColorExpandableListView extends RecyclerView {
    private ExpandableRecyclerConnector connector;
    private OnChildClickListener childClickListener;

    public ColorExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Each call builds a fresh connector, so groups expanded under an earlier adapter start
     * collapsed again.
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        connector = new ExpandableRecyclerConnector(this, adapter);
        super.setAdapter(connector);
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * The FlatPosition is read by both branches before it is handed back through recycle; a child
     * click with no listener set is dropped.
     */
    void onItemClick(int flatPosition) {
        FlatPosition position = connector.getUnflattenedPos(flatPosition);
        if (position.position.type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            connector.toggleGroup(position);
        } else if (childClickListener != null) {
            childClickListener.onChildClick(this, position.position.groupPosition, position.position.childPosition);
        }
        position.recycle();
    }

    public interface OnChildClickListener {
        void onChildClick(ColorExpandableListView parent, int groupPosition, int childPosition);
    }
}
