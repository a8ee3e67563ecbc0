/*
 * Per-group expansion record: a child container, expanded and animating flags, and group and child
 * positions, both starting at -1.
 */
package com.calvofen.support.widget;

final class ExpandableState {
    ChildContainerView container;
    boolean expanded;
    boolean animating;
    int groupPosition;
    int childPosition;

    private ExpandableState() {
        this.expanded = false;
        this.animating = false;
        this.groupPosition = -1;
        this.childPosition = -1;
    }

    ExpandableState(byte b) {
        this();
    }
}
