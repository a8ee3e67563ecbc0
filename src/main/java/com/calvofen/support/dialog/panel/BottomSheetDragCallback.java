/*
 * Lets ViewDragHelper drag a ColorBottomSheetBehavior's sheet view, reading and writing that
 * behavior's fields directly. ViewDragHelper first asks tryCaptureView whether a touch may grab
 * the view. It then clamps each move through the two clamp methods and reports each move, so the
 * behavior can dispatch its slide. On release, onViewReleased picks a target offset and state, and
 * startSettlingAnimation carries them out.
 */
package com.calvofen.support.dialog.panel;

import android.view.View;

import androidx.core.math.MathUtils;
import androidx.customview.widget.ViewDragHelper;

final class BottomSheetDragCallback extends ViewDragHelper.Callback {
    /**
     * Shared with the behavior: every decision reads its state, offsets and flags, and some
     * release paths write releasedToHide back.
     */
    final ColorBottomSheetBehavior behavior;

    BottomSheetDragCallback(ColorBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // No new capture while the behavior is in state 1, the state onViewDragStateChanged sets
        // once a drag starts.
        if (this.behavior.state == 1) {
            return false;
        }
        if (this.behavior.ignoreEvents) {
            return false;
        }
        // In state 3, the pointer already tracked as active does not grab the sheet while the
        // nested scrolling child can still scroll up (canScrollVertically(-1)).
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
        // Only the view held by viewRef may be captured; a missing or cleared reference refuses
        // every view.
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
        // dragState 1 is ViewDragHelper.STATE_DRAGGING; the behavior enters its own state 1 only
        // when draggable is set.
        if (dragState == 1 && this.behavior.draggable) {
            this.behavior.setStateInternal(1);
        }
    }

    // Picks the state and offset the released sheet settles to
    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        // State 3 is the default; each branch that picks another target overwrites it along with
        // offset.
        int state = 3;
        int offset;
        // Upward fling: fitToContents goes to fitToContentsOffset; otherwise a sheet below
        // halfExpandedOffset stops there in state 6, and one at or above it goes to
        // expandedOffset.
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
            // A downward fling at least as vertical as horizontal; zero velocity or a mostly
            // sideways release falls to the nearest-position logic below.
            if (yVelocity != 0.0f && !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
                if (this.behavior.fitToContents) {
                    // A provider answering true sends the sheet to fitToContentsOffset in state 3,
                    // and one answering false sends it to parentHeight in state 5. With no
                    // provider it goes to collapsedOffset in state 4.
                    if (this.behavior.hideableProvider != null) {
                        if (this.behavior.hideableProvider.isHideable()) {
                            offset = this.behavior.fitToContentsOffset;
                        } else {
                            offset = this.behavior.parentHeight;
                            state = 5;
                        }
                    } else {
                        offset = this.behavior.collapsedOffset;
                        state = 4;
                    }
                } else if (Math.abs(view.getTop() - this.behavior.halfExpandedOffset) < Math.abs(view.getTop() - this.behavior.collapsedOffset)) {
                    offset = this.behavior.halfExpandedOffset;
                    state = 6;
                } else {
                    offset = this.behavior.collapsedOffset;
                    state = 4;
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
                    // Compares top itself with its distance to collapsedOffset. E.g.
                    // halfExpandedOffset 500, collapsedOffset 1200, top 300: 300 < 900, so
                    // expandedOffset in state 3.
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
            // shouldHide agreed, but a provider answering true keeps the sheet at
            // fitToContentsOffset in state 3 and clears releasedToHide.
            offset = this.behavior.fitToContentsOffset;
            this.behavior.releasedToHide = false;
        } else if (!(Math.abs(xVelocity) < Math.abs(yVelocity) && yVelocity > 500.0f)
                && view.getTop() <= (this.behavior.parentHeight + this.behavior.getExpandedOffset()) / 2) {
            // Reached unless the release is a fast mostly-vertical downward fling (yVelocity above
            // 500 with |x| < |y|), and only when top is at or above the midpoint of
            // getExpandedOffset() and parentHeight. E.g. with 0 and 2000, a top of 900 stays open.
            if (this.behavior.fitToContents) {
                offset = this.behavior.fitToContentsOffset;
            } else if (Math.abs(view.getTop() - this.behavior.expandedOffset) < Math.abs(view.getTop() - this.behavior.halfExpandedOffset)) {
                offset = this.behavior.expandedOffset;
            } else {
                offset = this.behavior.halfExpandedOffset;
                state = 6;
            }
        } else {
            // Otherwise the sheet goes to parentHeight in state 5 with releasedToHide set.
            offset = this.behavior.parentHeight;
            this.behavior.releasedToHide = true;
            state = 5;
        }
        this.behavior.startSettlingAnimation(view, state, offset, true);
    }

    /**
     * The upper bound passed here is parentHeight when hideable, else collapsedOffset. It must
     * stay equal to what getViewVerticalDragRange() returns.
     */
    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // E.g. getExpandedOffset() 0, not hideable, collapsedOffset 1200: a drag to 1300 is held
        // at 1200, and one to -40 is held at 0.
        return MathUtils.clamp(top, this.behavior.getExpandedOffset(), this.behavior.hideable ? this.behavior.parentHeight : this.behavior.collapsedOffset);
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // Returning the current left pins the sheet horizontally.
        return view.getLeft();
    }

    /**
     * Same bound as the one used in clampViewPositionVertical(). Change both together.
     */
    @Override
    public final int getViewVerticalDragRange(View child) {
        // ViewDragHelper treats a positive range as vertically draggable when checking touch slop.
        if (this.behavior.hideable) {
            return this.behavior.parentHeight;
        }
        return this.behavior.collapsedOffset;
    }
}
