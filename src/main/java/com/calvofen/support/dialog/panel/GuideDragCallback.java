/*
 * Lets ViewDragHelper drag the view of a ColorGuideBehavior, reading and writing that behavior's
 * fields directly. Capture is checked in tryCaptureView, and moves are clamped vertically and
 * pinned horizontally. Each position change reaches the behavior's slide dispatch. On release,
 * onViewReleased chooses an offset and state, and the behavior's startSettlingAnimation carries
 * them out.
 */
package com.calvofen.support.dialog.panel;

import android.view.View;

import androidx.core.math.MathUtils;
import androidx.customview.widget.ViewDragHelper;

final class GuideDragCallback extends ViewDragHelper.Callback {
    /**
     * Shared with the behavior; release paths also write releasedToHide back to it.
     */
    final ColorGuideBehavior behavior;

    GuideDragCallback(ColorGuideBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // State 1 is the one onViewDragStateChanged sets when a drag begins; no second capture is
        // allowed then.
        if (this.behavior.state == 1) {
            return false;
        }
        if (this.behavior.ignoreEvents) {
            return false;
        }
        // In state 3, the active pointer does not grab the view while the nested scrolling child
        // can still scroll up.
        if (this.behavior.state == 3 && this.behavior.activePointerId == pointerId) {
            View scrollingChild;
            if (this.behavior.scrollingChildRef != null) {
                scrollingChild = (View) this.behavior.scrollingChildRef.get();
            } else {
                scrollingChild = null;
            }
            if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                return false;
            }
        }
        // Only the view held by viewRef is capturable; a null or cleared reference refuses all.
        if (this.behavior.viewRef == null || this.behavior.viewRef.get() != view) {
            return false;
        }
        return true;
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        this.behavior.dispatchOnSlide();
    }

    @Override
    public final void onViewDragStateChanged(int dragState) {
        // dragState 1 is ViewDragHelper.STATE_DRAGGING; the behavior's state changes only when
        // draggable is set.
        if (dragState == 1 && this.behavior.draggable) {
            this.behavior.setStateInternal(1);
        }
    }

    // Picks the state and offset the released panel settles to
    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        // State 3 is the default; branches choosing another target overwrite it with offset.
        int state = 3;
        int offset;
        // Upward fling: fitToContentsOffset with fitToContents; otherwise halfExpandedOffset in
        // state 6 if the top is below it, else expandedOffset.
        if (yVelocity < 0.0f) {
            if (this.behavior.fitToContents) {
                offset = this.behavior.fitToContentsOffset;
            } else if (view.getTop() > this.behavior.halfExpandedOffset) {
                offset = this.behavior.halfExpandedOffset;
                state = 6;
            } else {
                offset = this.behavior.expandedOffset;
            }
        } else if (!this.behavior.hideable || !this.behavior.shouldHide(view, yVelocity)) {
            if (yVelocity != 0.0f && !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
                // A mostly vertical downward fling with fitToContents always goes to
                // collapsedOffset in state 4, with no provider check.
                if (this.behavior.fitToContents) {
                    offset = this.behavior.collapsedOffset;
                    state = 4;
                } else {
                    // Nearer of halfExpandedOffset and collapsedOffset to the current top wins; a
                    // tie goes to collapsed.
                    int top = view.getTop();
                    if (Math.abs(top - this.behavior.halfExpandedOffset) < Math.abs(top - this.behavior.collapsedOffset)) {
                        offset = this.behavior.halfExpandedOffset;
                        state = 6;
                    } else {
                        offset = this.behavior.collapsedOffset;
                        state = 4;
                    }
                }
            } else {
                int top = view.getTop();
                if (this.behavior.fitToContents) {
                    if (Math.abs(top - this.behavior.fitToContentsOffset) < Math.abs(top - this.behavior.collapsedOffset)) {
                        offset = this.behavior.fitToContentsOffset;
                    } else {
                        offset = this.behavior.collapsedOffset;
                        state = 4;
                    }
                } else if (top < this.behavior.halfExpandedOffset) {
                    // The top itself is compared with its distance to collapsedOffset: half 500,
                    // collapsed 1200, top 300 gives 300 < 900, so expandedOffset.
                    if (top < Math.abs(top - this.behavior.collapsedOffset)) {
                        offset = this.behavior.expandedOffset;
                    } else {
                        offset = this.behavior.halfExpandedOffset;
                        state = 6;
                    }
                } else if (Math.abs(top - this.behavior.halfExpandedOffset) < Math.abs(top - this.behavior.collapsedOffset)) {
                    offset = this.behavior.halfExpandedOffset;
                    state = 6;
                } else {
                    offset = this.behavior.collapsedOffset;
                    state = 4;
                }
            }
        } else if (this.behavior.hideableProvider != null && this.behavior.hideableProvider.isHideable()) {
            // A provider answering true overrides hiding: fitToContentsOffset in state 3,
            // releasedToHide cleared.
            offset = this.behavior.fitToContentsOffset;
            this.behavior.releasedToHide = false;
        } else if (!(Math.abs(xVelocity) < Math.abs(yVelocity) && yVelocity > 500.0f)
                && view.getTop() <= (this.behavior.parentHeight + this.behavior.getExpandedOffset()) / 2) {
            // Reached when the release is not a fast (over 500) mostly-vertical downward fling and
            // top is at or above the midpoint of getExpandedOffset() and parentHeight, e.g. 1000
            // for 0 and 2000.
            if (this.behavior.fitToContents) {
                offset = this.behavior.fitToContentsOffset;
            } else if (Math.abs(view.getTop() - this.behavior.expandedOffset) < Math.abs(view.getTop() - this.behavior.halfExpandedOffset)) {
                offset = this.behavior.expandedOffset;
            } else {
                offset = this.behavior.halfExpandedOffset;
                state = 6;
            }
        } else {
            // Otherwise the view goes to parentHeight in state 5 with releasedToHide set.
            offset = this.behavior.parentHeight;
            this.behavior.releasedToHide = true;
            state = 5;
        }
        this.behavior.startSettlingAnimation(view, state, offset, true);
    }

    /**
     * The upper bound must match what getViewVerticalDragRange() returns: parentHeight when hideable, else
     * collapsedOffset.
     */
    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // E.g. expanded 0, hideable, parentHeight 2000: a drag to 2100 is held at 2000.
        return MathUtils.clamp(top, this.behavior.getExpandedOffset(), this.behavior.hideable ? this.behavior.parentHeight : this.behavior.collapsedOffset);
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // Keeping the current left blocks any sideways movement.
        return view.getLeft();
    }

    /**
     * Same bound as in clampViewPositionVertical(). Change both together.
     */
    @Override
    public final int getViewVerticalDragRange(View child) {
        if (this.behavior.hideable) {
            return this.behavior.parentHeight;
        }
        return this.behavior.collapsedOffset;
    }
}
