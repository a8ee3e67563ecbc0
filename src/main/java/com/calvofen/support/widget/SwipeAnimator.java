package com.calvofen.support.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides a row's content from its offset out to the row's full width, then folds the row's height
 * away and tells the slide listener that the row is gone. The row is then put back closed and at
 * its height, so that its list can reuse it.
 */
final class SwipeAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    private final ColorSlideView slideView;
    private final View view;
    private final ValueAnimator slideAnimator;
    private final ValueAnimator foldAnimator;
    private int layoutHeight;

    SwipeAnimator(ColorSlideView slideView, View view, int fromX, int toX, int height) {
        this.slideView = slideView;
        this.view = view;
        slideAnimator = ValueAnimator.ofInt(fromX, toX);
        slideAnimator.setDuration(200L);
        slideAnimator.addUpdateListener(this);
        foldAnimator = ValueAnimator.ofInt(height, 0);
        foldAnimator.setDuration(200L);
        foldAnimator.addUpdateListener(this);
    }

    void start() {
        layoutHeight = slideView.getLayoutParams().height;
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(slideAnimator, foldAnimator);
        set.addListener(this);
        set.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = ((Integer) animation.getAnimatedValue()).intValue();
        if (animation == slideAnimator) {
            view.scrollTo(value, 0);
            slideView.invalidate();
        } else {
            setHeight(value);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.scrollTo(0, 0);
        setHeight(layoutHeight);
        slideView.settling = false;
        slideView.animating = false;
        slideView.expanding = false;
        if (slideView.slideListener != null) {
            slideView.slideListener.onSlide(slideView);
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = slideView.getLayoutParams();
        params.height = height;
        slideView.setLayoutParams(params);
    }
}
