/*
 * Transition that animates a TextView's scale between two scenes. It records scaleX under one key
 * at the start and at the end. When both views are TextViews and the recorded scales differ, it
 * returns a value animator, and a TextScaleUpdateListener applies that animator's value to both
 * axes of the end view.
 */
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

@TargetApi(19)
public final class TextScaleTransition extends Transition {

    @Override
    public final void captureStartValues(TransitionValues transition) {
        captureScale(transition);
    }

    @Override
    public final void captureEndValues(TransitionValues transition) {
        captureScale(transition);
    }

    private static void captureScale(TransitionValues target) {
        View targetView = target.view;
        // Non-text views get no entry, so createAnimator returns null for them.
        if (targetView instanceof TextView) {
            TextView view = (TextView)targetView;
            target.values.put("android:textscale:scale", view.getScaleX());
        }
    }

    @Override
    public final Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues != null && endValues != null) {
            View startView = startValues.view;
            if (startView instanceof TextView) {
                View endView = endValues.view;
                if (endView instanceof TextView) {
                    TextView view = (TextView)endView;
                    Map startMap = startValues.values;
                    Map endMap = endValues.values;
                    // A missing value counts as 1, an unscaled view.
                    float startScale = 1.0f;
                    if (startMap.get("android:textscale:scale") != null) {
                        startScale = (float)startMap.get("android:textscale:scale");
                    }

                    float endScale = 1.0f;
                    if (endMap.get("android:textscale:scale") != null) {
                        endScale = (float)endMap.get("android:textscale:scale");
                    }

                    // Equal scales need no animation; returning null makes the framework skip this
                    // view.
                    if (startScale == endScale) {
                        return null;
                    } else {
                        // Example: a start of 1.0 and an end of 1.2 animate the end view's scale
                        // from 1.0 up to 1.2.
                        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{startScale, endScale});
                        animator.addUpdateListener(new TextScaleUpdateListener(this, view));
                        return animator;
                    }
                }
            }
        }

        return null;
    }
}
