/*
 * Pooled descriptor for one flat list position. It holds a pooled PackedPosition, the group's
 * metadata, and a type code. Up to five instances are kept for reuse.
 */
package com.calvofen.support.widget;

import java.util.ArrayList;

public final class FlatPosition {
    /**
     * The pool is shared by all callers, and every access is synchronized on the list itself.
     */
    private static ArrayList pool = new ArrayList(5);
    public ExpandableRecyclerConnector.GroupMetadata group;
    public PackedPosition position;
    public int flatType;

    private FlatPosition() {
    }

    /**
     * The index goes last in PackedPosition.obtain, although it comes first here.
     */
    static FlatPosition obtain(int index, int type, int groupPosition, int childPosition, ExpandableRecyclerConnector.GroupMetadata groupMetadata, int flatType) {
        FlatPosition acquire = acquire();
        acquire.position = PackedPosition.obtain(type, groupPosition, childPosition, index);
        acquire.group = groupMetadata;
        acquire.flatType = flatType;
        return acquire;
    }

    /**
     * Reused instances are reset before they are handed out, so they never carry an old group or
     * position.
     */
    private static FlatPosition acquire() {
        synchronized (pool) {
            if (pool.size() > 0) {
                FlatPosition flatPosition = (FlatPosition) pool.remove(0);
                flatPosition.reset();
                return flatPosition;
            }
            return new FlatPosition();
        }
    }

    /**
     * Returns the inner PackedPosition to its own pool before dropping the reference.
     */
    private void reset() {
        if (this.position != null) {
            this.position.recycle();
            this.position = null;
        }
        this.group = null;
        this.flatType = 0;
    }

    /**
     * The instance is reset even when the pool is full. In that case it is simply not retained.
     */
    public final void recycle() {
        reset();
        synchronized (pool) {
            if (pool.size() < 5) {
                pool.add(this);
            }
        }
    }
}
