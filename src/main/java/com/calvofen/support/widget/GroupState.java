/*
 * Expansion record for one group: expanded, animating and dirty flags, a container view, a child
 * index and a position that starts at -1.
 */
package com.calvofen.support.widget;

final class GroupState {
    ListContainerView container;
    int childIndex;
    boolean expanded = false;
    boolean animating = false;
    boolean dirty = false;
    int position = -1;

    private GroupState() {
    }

    GroupState(byte ignored) {
        this();
    }
}
