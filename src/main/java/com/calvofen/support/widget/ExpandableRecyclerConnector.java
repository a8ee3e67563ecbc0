package com.calvofen.support.widget;

import android.animation.TimeInterpolator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays an ExpandableListAdapter's groups, and the children of the expanded ones, out as one flat
 * RecyclerView list, as the framework's connector does for ExpandableListView. While a group
 * expands or collapses, one ListContainerView row stands for all its children and an
 * ExpandAnimator moves its height.
 */
final class ExpandableRecyclerConnector extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_CONTAINER = 2;

    final ColorExpandableListView itemClickHandler;
    private final ExpandableListAdapter adapter;
    /**
     * The expanded groups, in group order.
     */
    private final ArrayList<GroupMetadata> expandedGroups = new ArrayList<>();
    /**
     * The groups whose expand or collapse animation runs.
     */
    private final SparseArray<GroupState> groupStates = new SparseArray<>();
    private final TimeInterpolator interpolator = new FastOutSlowInInterpolator();
    private int childRowCount;

    ExpandableRecyclerConnector(ColorExpandableListView listView, ExpandableListAdapter adapter) {
        this.itemClickHandler = listView;
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getGroupCount() + childRowCount;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        FlatPosition position = getUnflattenedPos(flatPosition);
        int type = TYPE_CHILD;
        if (position.position.type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            type = TYPE_GROUP;
        } else if (groupStates.get(position.position.groupPosition) != null) {
            type = TYPE_CONTAINER;
        }
        position.recycle();
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_CONTAINER ? new ListContainerView(parent.getContext()) : new FrameLayout(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, viewType == TYPE_CONTAINER ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        FlatPosition position = getUnflattenedPos(flatPosition);
        int groupPosition = position.position.groupPosition;
        int childPosition = position.position.childPosition;
        GroupState state = groupStates.get(groupPosition);
        if (position.position.type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            setRowView(frame, adapter.getGroupView(groupPosition, position.group != null, frame.getChildAt(0), frame));
            frame.setOnClickListener(new GroupClickListener(this, flatPosition));
        } else if (state != null) {
            startAnimation((ListContainerView) holder.itemView, groupPosition, state, flatPosition);
        } else {
            FrameLayout frame = (FrameLayout) holder.itemView;
            boolean lastChild = childPosition == adapter.getChildrenCount(groupPosition) - 1;
            setRowView(frame, adapter.getChildView(groupPosition, childPosition, lastChild, frame.getChildAt(0), frame));
            frame.setOnClickListener(new ChildClickListener(this, flatPosition));
        }
        position.recycle();
    }

    private static void setRowView(FrameLayout frame, View view) {
        if (frame.getChildAt(0) != view) {
            frame.removeAllViews();
            frame.addView(view);
        }
    }

    /**
     * Fills the container with the group's children and runs its height from none to theirs, or
     * back, once per expand or collapse.
     */
    private void startAnimation(ListContainerView container, int groupPosition, GroupState state, int flatPosition) {
        if (state.container == container) {
            return;
        }
        state.container = container;
        container.clearChildren();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(itemClickHandler.getWidth(), View.MeasureSpec.EXACTLY);
        int childCount = adapter.getChildrenCount(groupPosition);
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View child = adapter.getChildView(groupPosition, i, i == childCount - 1, null, itemClickHandler);
            child.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            container.addChild(child);
            height += child.getMeasuredHeight();
        }
        int start = state.expanded ? 0 : height;
        int end = state.expanded ? height : 0;
        container.getLayoutParams().height = start;
        ExpandAnimator animator = new ExpandAnimator(itemClickHandler, interpolator);
        animator.animateExpand(state.expanded, groupPosition == adapter.getGroupCount() - 1, groupPosition, container,
                state, start, end);
        // At the end of an expand the children take the container's place; a collapse ends the
        // group's expansion.
        animator.addListener(state.expanded ? new GroupCollapseListener(this, container, groupPosition, flatPosition)
                : new ChildCollapseListener(this, container, groupPosition));
        animator.start();
    }

    /**
     * Starts expanding a collapsed group or collapsing an expanded one; nothing while the group's
     * animation runs.
     */
    void toggleGroup(FlatPosition position) {
        int groupPosition = position.position.groupPosition;
        if (groupStates.get(groupPosition) != null) {
            return;
        }
        GroupState state = new GroupState((byte) 0);
        state.animating = true;
        state.expanded = position.group == null;
        if (state.expanded) {
            expandedGroups.add(position.flatType, GroupMetadata.obtain(0, 0, groupPosition, adapter.getGroupId(groupPosition)));
        }
        groupStates.put(groupPosition, state);
        refreshGroupMetadata();
        notifyDataSetChanged();
    }

    void stopAnimation(int groupPosition) {
        groupStates.remove(groupPosition);
    }

    void collapseGroup(int groupPosition) {
        for (int i = 0; i < expandedGroups.size(); i++) {
            if (expandedGroups.get(i).gPos == groupPosition) {
                expandedGroups.remove(i);
                break;
            }
        }
        refreshGroupMetadata();
        notifyDataSetChanged();
    }

    /**
     * Recounts the flat positions of the expanded groups: an animated group has one row under it.
     */
    void refreshGroupMetadata() {
        childRowCount = 0;
        for (GroupMetadata metadata : expandedGroups) {
            metadata.flPos = metadata.gPos + childRowCount;
            childRowCount += groupStates.get(metadata.gPos) != null ? 1 : adapter.getChildrenCount(metadata.gPos);
            metadata.lastChildFlPos = metadata.gPos + childRowCount;
        }
    }

    /**
     * The group or child at a flat position; for a collapsed group, flatType is the index its
     * metadata takes among the expanded groups.
     */
    FlatPosition getUnflattenedPos(int flatPosition) {
        int childRows = 0;
        int index = 0;
        for (; index < expandedGroups.size(); index++) {
            GroupMetadata metadata = expandedGroups.get(index);
            if (flatPosition < metadata.flPos) {
                break;
            }
            if (flatPosition == metadata.flPos) {
                return FlatPosition.obtain(flatPosition, ExpandableListView.PACKED_POSITION_TYPE_GROUP, metadata.gPos, -1, metadata, index);
            }
            if (flatPosition <= metadata.lastChildFlPos) {
                return FlatPosition.obtain(flatPosition, ExpandableListView.PACKED_POSITION_TYPE_CHILD, metadata.gPos,
                        flatPosition - metadata.flPos - 1, metadata, index);
            }
            childRows += metadata.lastChildFlPos - metadata.flPos;
        }
        return FlatPosition.obtain(flatPosition, ExpandableListView.PACKED_POSITION_TYPE_GROUP, flatPosition - childRows, -1, null, index);
    }

    /**
     * An expanded group: its flat position, that of its last row and its group position and id.
     */
    static final class GroupMetadata {
        int flPos;
        int lastChildFlPos;
        int gPos;
        long gId;

        static GroupMetadata obtain(int flPos, int lastChildFlPos, int gPos, long gId) {
            GroupMetadata metadata = new GroupMetadata();
            metadata.flPos = flPos;
            metadata.lastChildFlPos = lastChildFlPos;
            metadata.gPos = gPos;
            metadata.gId = gId;
            return metadata;
        }
    }
}
