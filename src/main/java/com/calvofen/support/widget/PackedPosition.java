/*
 * Pooled value holding a type, group position, child position and flat index. Up to five instances
 * are kept for reuse.
 */
package com.calvofen.support.widget;

import java.util.ArrayList;

final class PackedPosition {
    private static ArrayList pool = new ArrayList(5);
    public int groupPosition;
    public int childPosition;
    int index;
    public int type;

    private PackedPosition() {
    }

    static PackedPosition obtain(int type, int groupPosition, int childPosition, int index) {
        PackedPosition acquire = acquire();
        acquire.type = type;
        acquire.groupPosition = groupPosition;
        acquire.childPosition = childPosition;
        acquire.index = index;
        return acquire;
    }

    /**
     * Reused instances have all four fields zeroed before obtain overwrites them.
     */
    private static PackedPosition acquire() {
        synchronized (pool) {
            if (pool.size() > 0) {
                PackedPosition packedPosition = (PackedPosition) pool.remove(0);
                packedPosition.groupPosition = 0;
                packedPosition.childPosition = 0;
                packedPosition.index = 0;
                packedPosition.type = 0;
                return packedPosition;
            }
            return new PackedPosition();
        }
    }

    /**
     * Recycling leaves the fields as they are, because acquire clears them. When five instances
     * are already pooled, this one is not kept.
     */
    public final void recycle() {
        synchronized (pool) {
            if (pool.size() < 5) {
                pool.add(this);
            }
        }
    }
}
