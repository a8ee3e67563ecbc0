/*
 * Adds a loading state to SwitchCompat: startLoading sets a flag and runs a repeating animator
 * whose LoadingUpdateListener writes loadingAngle and redraws, and onDraw strokes a 270-degree arc
 * inside the thumb starting at that angle. While the flag is set, toggle does nothing. stopLoading
 * only clears the flag, so the animator keeps running until cancelLoadingAnimation or release is
 * called.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.SwitchCompat;

import color.support.v7.R;
import com.calvofen.support.util.ThemeColorUtil;

/**
 * The switch of the library's switch preferences. While loading it spins an arc on its thumb and
 * refuses to be toggled.
 */
public class ColorSwitch extends SwitchCompat {
    private final Paint loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF loadingBounds = new RectF();
    private ValueAnimator loadingAnimator;
    private boolean loading;
    float loadingAngle;

    public ColorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadingPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels turned into pixels by the display density; at density 3
        // the stroke is 6 px wide.
        this.loadingPaint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
        this.loadingPaint.setColor(ThemeColorUtil.resolveThemeColor(context, R.attr.colorPrimary));
    }

    public void startLoading() {
        this.loading = true;
        if (this.loadingAnimator == null) {
            // One turn per second, repeating without end at even speed, so the arc's start angle
            // sweeps from 0 to 360 degrees every second.
            this.loadingAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
            this.loadingAnimator.setDuration(1000L);
            this.loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.loadingAnimator.setInterpolator(new LinearInterpolator());
            this.loadingAnimator.addUpdateListener(new LoadingUpdateListener(this));
        }
        this.loadingAnimator.start();
        invalidate();
    }

    public void stopLoading() {
        this.loading = false;
        invalidate();
    }

    public void cancelLoadingAnimation() {
        if (this.loadingAnimator != null) {
            this.loadingAnimator.cancel();
        }
    }

    public void resetLoadingState() {
        this.loadingAngle = 0.0f;
    }

    /** Ends the thumb's slide at once. */
    public void cancelAnimation() {
        jumpDrawablesToCurrentState();
    }

    /** Lets go of the loading animator; a later startLoading builds a new one. */
    public void release() {
        cancelLoadingAnimation();
        this.loadingAnimator = null;
    }

    @Override
    public void toggle() {
        if (!this.loading) {
            super.toggle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.loading && getThumbDrawable() != null) {
            Rect thumb = getThumbDrawable().getBounds();
            // The arc sits a quarter of the thumb's shorter side in from each edge: a 40 by 40 px
            // thumb gives a 10 px inset and a 20 by 20 px arc box.
            float inset = Math.min(thumb.width(), thumb.height()) / 4.0f;
            this.loadingBounds.set(thumb);
            this.loadingBounds.inset(inset, inset);
            canvas.drawArc(this.loadingBounds, this.loadingAngle, 270.0f, false, this.loadingPaint);
        }
    }
}
