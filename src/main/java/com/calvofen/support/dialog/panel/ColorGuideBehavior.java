package com.calvofen.support.dialog.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.calvofen.support.widget.ColorDraggableVerticalLinearLayout;

/**
 * Bottom sheet behavior of a guide panel: a downward fling always collapses it, a state set while
 * the panel waits for layout settles after that layout, and each time the panel comes to rest
 * collapsed its drag handle plays once, showing that it can be pulled up.
 */
public class ColorGuideBehavior<V extends View> extends ColorBottomSheetBehavior<V> {
    ColorDraggableVerticalLinearLayout animationTarget;
    private ValueAnimator guideAnimator;

    public ColorGuideBehavior() {
        dragCallback = new GuideDragCallback(this);
    }

    public ColorGuideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragCallback = new GuideDragCallback(this);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        if (child instanceof ColorDraggableVerticalLinearLayout) {
            animationTarget = (ColorDraggableVerticalLinearLayout) child;
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void setState(int state) {
        V child = viewRef == null ? null : viewRef.get();
        if (child != null && state != this.state && child.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
            child.post(new GuideSetStateRunnable(this, child, state));
        } else {
            super.setState(state);
        }
    }

    @Override
    void setStateInternal(int state) {
        boolean collapses = state == STATE_COLLAPSED && this.state != STATE_COLLAPSED;
        super.setStateInternal(state);
        if (collapses && animationTarget != null) {
            if (guideAnimator == null) {
                guideAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000L);
                guideAnimator.addUpdateListener(new GuideAnimatorUpdateListener(this));
            }
            guideAnimator.start();
        }
    }
}
