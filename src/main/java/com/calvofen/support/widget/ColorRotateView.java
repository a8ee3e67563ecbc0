/*
 * Sets up an image view whose view animator is configured once, at construction, with a 400 ms
 * duration and a path interpolator. Later animate() calls reuse that animator, so they inherit
 * these settings unless they override them.
 */
package com.calvofen.support.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 *  Image view whose animator uses a fixed duration and interpolator
 *
 * @hide
 */
@TargetApi(12)
public class ColorRotateView extends android.widget.ImageView {

    /**
     * Cubic path interpolator with control points (0.133, 0) and (0.3, 1).
     */
    private Interpolator interpolator = PathInterpolatorCompat.create(0.133F, 0.0F, 0.3F, 1.0F);

    private long duration = 400L;

    private boolean running = false;

    public ColorRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // View.animate() returns the view's single cached ViewPropertyAnimator, so these settings
        // carry over to every later animate() call.
        animate().setDuration(duration).setInterpolator(interpolator);
    }

    public ColorRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
