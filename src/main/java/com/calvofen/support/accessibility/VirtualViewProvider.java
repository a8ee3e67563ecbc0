package com.calvofen.support.accessibility;

import android.graphics.Rect;

/**
 * Source of items for VirtualViewAccessHelper. Indices from 0 to getItemCount() - 1 are used
 * directly as virtual view ids. findItemAt must return a negative value where there is no item.
 */
public interface VirtualViewProvider {

    /**
     * Index of the current item
     */
    int getFocusedIndex();

    /**
     * Index of a virtual touch target at the specified coordinates, negative if there is none
     */
    int findItemAt(float x, float y);

    /**
     * Perform click action for the item with the specified index
     */
    void onItemClick(int itemIndex);

    /**
     * Bounds of a virtual touch target with the specified index
     */
    void getItemBounds(int itemIndex, Rect bounds);

    /**
     * Number of virtual touch targets
     */
    int getItemCount();

    /**
     * Description of a virtual touch target with the specified index
     */
    CharSequence getItemDescription(int itemIndex);

    /**
     * Optional text set on every virtual touch target node, or null
     */
    CharSequence getRootDescription();
}
