/*
 * onLayoutChild computes the fit-to-contents, half-expanded and collapsed tops from the parent and
 * child heights, places the child for its state, creates the ViewDragHelper and finds the nested
 * scrolling child. The touch methods feed that helper, which moves the sheet. setState goes
 * through startSettlingAnimation, which slides the view and posts a runnable on the animation
 * frame. Each change through setStateInternal rebuilds the accessibility actions. A layout must
 * run first, since the view reference, offsets and helper come from it.
 */
package com.calvofen.support.dialog.panel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.customview.view.AbsSavedState;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;

/**
 * Behavior of a draggable bottom sheet panel in a CoordinatorLayout. The sheet rests expanded,
 * half expanded, collapsed to its peek height or hidden; the drag callback picks where a released
 * sheet settles.
 */
public class ColorBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * Used by shouldHide: a release hides the sheet when its projected top lies more than half a
     * peek height from the collapsed top.
     */
    private static final float HIDE_THRESHOLD = 0.5f;
    /**
     * Turns release velocity into extra travel: a velocity of 1000 adds 100 px to the projected
     * top.
     */
    private static final float HIDE_FRICTION = 0.1f;

    /**
     * Before the first layout this only records the state to apply; onLayoutChild then offsets the
     * sheet to match it.
     */
    int state = STATE_COLLAPSED;
    /**
     * Null before the first layout and replaced on every layout. It is weak, so it does not keep a
     * detached sheet alive.
     */
    WeakReference<V> viewRef;
    WeakReference<View> scrollingChildRef;
    /**
     * Created at the first layout; until then both touch methods return false.
     */
    ViewDragHelper dragHelper;
    ViewDragHelper.Callback dragCallback = new BottomSheetDragCallback(this);
    Hideable hideableProvider;
    int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * When true, the expanded top is fitToContentsOffset and settleToState refuses half expanded.
     */
    boolean fitToContents = true;
    boolean hideable;
    boolean draggable = true;
    /**
     * Set for a gesture that goes down outside both the sheet and its scrolling child, or while
     * the sheet is not shown. It is reassigned at each down and cleared on up or cancel.
     */
    boolean ignoreEvents;
    boolean releasedToHide;
    int peekHeight;
    int parentHeight;
    int expandedOffset;
    int fitToContentsOffset;
    int halfExpandedOffset;
    int collapsedOffset;
    private int initialY;
    private BottomSheetSettleRunnable settleRunnable;

    public ColorBottomSheetBehavior() {
    }

    public ColorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only requests a layout. The new value reaches collapsedOffset when onLayoutChild runs, and a
     * sheet not yet laid out simply keeps it.
     */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().requestLayout();
        }
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setHideableProvider(Hideable hideableProvider) {
        this.hideableProvider = hideableProvider;
    }

    public int getState() {
        return state;
    }

    /** Settles the sheet to the given state; before the first layout only the state is kept. */
    public void setState(int state) {
        // Returns only on an exact match. setState(STATE_EXPANDED) while settling toward expanded
        // starts the settle again, since the state then is STATE_SETTLING.
        if (state == this.state) {
            return;
        }
        V child = viewRef == null ? null : viewRef.get();
        if (child == null) {
            // Without a view only resting states are kept. STATE_DRAGGING, STATE_SETTLING, and
            // STATE_HIDDEN on a sheet that is not hideable are dropped without notice.
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED
                    || (hideable && state == STATE_HIDDEN)) {
                this.state = state;
            }
            return;
        }
        settleToState(child, state);
    }

    void settleToState(View child, int state) {
        int top;
        // Maps each state to its top. Any other request, such as STATE_DRAGGING, or half expanded
        // while fitToContents is on, leaves the sheet where it is.
        if (state == STATE_COLLAPSED) {
            top = collapsedOffset;
        } else if (state == STATE_HALF_EXPANDED && !fitToContents) {
            top = halfExpandedOffset;
        } else if (state == STATE_EXPANDED) {
            top = getExpandedOffset();
        } else if (hideable && state == STATE_HIDDEN) {
            top = parentHeight;
        } else {
            return;
        }
        startSettlingAnimation(child, state, top, false);
    }

    int getExpandedOffset() {
        return fitToContents ? fitToContentsOffset : expandedOffset;
    }

    /** A release hides the sheet when its top, carried on by the fling, ends past half the peek. */
    boolean shouldHide(View child, float yVelocity) {
        // A release above the collapsed top never hides the sheet, however fast the fling.
        if (child.getTop() < collapsedOffset) {
            return false;
        }
        float newTop = child.getTop() + yVelocity * HIDE_FRICTION;
        // Example: peekHeight 200, collapsedOffset 800, top 850 and velocity 1000 give newTop 950,
        // and 150/200 = 0.75 > 0.5, so the sheet hides. At velocity 0 the ratio is 50/200 = 0.25,
        // so it does not.
        return Math.abs(newTop - collapsedOffset) / (float) peekHeight > HIDE_THRESHOLD;
    }

    void startSettlingAnimation(View child, int state, int top, boolean settleFromViewCapture) {
        // A view the helper has captured settles from its release; otherwise the helper slides it
        // from where it stands. Either call returns false when no distance is left.
        boolean settling = settleFromViewCapture
                ? dragHelper.settleCapturedViewAt(child.getLeft(), top)
                : dragHelper.smoothSlideViewTo(child, child.getLeft(), top);
        if (!settling) {
            setStateInternal(state);
            return;
        }
        setStateInternal(STATE_SETTLING);
        // One runnable is created and reused, bound to the child of the first settle; later calls
        // only change its target.
        if (settleRunnable == null) {
            settleRunnable = new BottomSheetSettleRunnable(this, child, state);
        }
        settleRunnable.targetState = state;
        // A runnable that is already waiting is not posted twice; it holds the latest target set
        // above.
        if (!settleRunnable.posted) {
            ViewCompat.postOnAnimation(child, settleRunnable);
            BottomSheetSettleRunnable.markPosted(settleRunnable);
        }
    }

    void setStateInternal(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        updateAccessibilityActions();
    }

    /** The sheet's moves are drawn by the drag helper; this library hands no slide callback on. */
    void dispatchOnSlide() {
    }

    private void updateAccessibilityActions() {
        V child = viewRef == null ? null : viewRef.get();
        if (child == null) {
            return;
        }
        // All three actions are removed first, so each rebuild reflects only the current state.
        // Collapsed offers expand, half expanded offers collapse and expand, expanded offers
        // collapse, and a hideable sheet that is not hidden also offers dismiss.
        ViewCompat.removeAccessibilityAction(child, AccessibilityActionCompat.ACTION_EXPAND.getId());
        ViewCompat.removeAccessibilityAction(child, AccessibilityActionCompat.ACTION_COLLAPSE.getId());
        ViewCompat.removeAccessibilityAction(child, AccessibilityActionCompat.ACTION_DISMISS.getId());
        if (hideable && state != STATE_HIDDEN) {
            ViewCompat.replaceAccessibilityAction(child, AccessibilityActionCompat.ACTION_DISMISS, null,
                    new BottomSheetStateAction(this, STATE_HIDDEN));
        }
        if (state == STATE_EXPANDED || state == STATE_HALF_EXPANDED) {
            ViewCompat.replaceAccessibilityAction(child, AccessibilityActionCompat.ACTION_COLLAPSE, null,
                    new BottomSheetStateAction(this, STATE_COLLAPSED));
        }
        if (state == STATE_COLLAPSED || state == STATE_HALF_EXPANDED) {
            ViewCompat.replaceAccessibilityAction(child, AccessibilityActionCompat.ACTION_EXPAND, null,
                    new BottomSheetStateAction(this, STATE_EXPANDED));
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Read before the parent lays the child out again; a dragging or settling sheet is put
        // back to this top below.
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        // Example: parent 1000, child 600, peek 200 give fitToContentsOffset 400,
        // halfExpandedOffset 500 and collapsedOffset max(800, 400) = 800. With peek 700, the max
        // gives 400, so the collapsed top is never above the fully shown one.
        fitToContentsOffset = Math.max(0, parentHeight - child.getHeight());
        halfExpandedOffset = parentHeight / 2;
        collapsedOffset = fitToContents
                ? Math.max(parentHeight - peekHeight, fitToContentsOffset) : parentHeight - peekHeight;
        // offsetTopAndBottom adds to the current top, so these land on the computed tops when the
        // parent's layout put the child's top at 0.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, getExpandedOffset());
        } else if (state == STATE_HALF_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, halfExpandedOffset);
        } else if (hideable && state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            // Moves the child back by the difference: savedTop 620 and a new top of 0 give +620,
            // so a layout mid-drag does not make the sheet jump.
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        boolean firstLayout = viewRef == null;
        viewRef = new WeakReference<>(child);
        scrollingChildRef = new WeakReference<>(findScrollingChild(child));
        if (firstLayout) {
            updateAccessibilityActions();
        }
        return true;
    }

    private View findScrollingChild(View view) {
        // Searches depth-first, children in index order. The sheet itself counts when nested
        // scrolling is enabled on it, and the first match wins.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown() || dragHelper == null) {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        View scrollingChild = scrollingChildRef == null ? null : scrollingChildRef.get();
        if (action == MotionEvent.ACTION_DOWN) {
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            int x = (int) event.getX();
            initialY = (int) event.getY();
            if (scrollingChild != null && parent.isPointInChildBounds(scrollingChild, x, initialY)) {
                activePointerId = event.getPointerId(event.getActionIndex());
            }
            // A down outside both the scrolling child and the sheet makes the behavior ignore the
            // rest of that gesture.
            ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID
                    && !parent.isPointInChildBounds(child, x, initialY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (ignoreEvents) {
                ignoreEvents = false;
                return false;
            }
        }
        if (!ignoreEvents && dragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // A drag that starts outside the scrolling child moves the sheet itself.
        return action == MotionEvent.ACTION_MOVE && scrollingChild != null && !ignoreEvents
                && state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scrollingChild, (int) event.getX(), (int) event.getY())
                && Math.abs(initialY - event.getY()) > dragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown() || dragHelper == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        dragHelper.processTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = (int) event.getY();
        } else if (action == MotionEvent.ACTION_MOVE && !ignoreEvents
                && dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING
                && Math.abs(initialY - event.getY()) > dragHelper.getTouchSlop()) {
            // Once past the slop with no drag in progress, the sheet is captured directly with the
            // current pointer, so a move the helper did not start still drags it.
            dragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        return !ignoreEvents;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return new SavedState(super.onSaveInstanceState(parent, child), state);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(parent, child, savedState.getSuperState());
        // A sheet caught mid-drag or mid-settle comes back collapsed.
        if (savedState.state == STATE_DRAGGING || savedState.state == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            this.state = savedState.state;
        }
    }

    public static class SavedState extends AbsSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new BottomSheetSavedStateCreator();

        final int state;

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // The read order must match writeToParcel: the super state first, then the state int.
            state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }
    }
}
