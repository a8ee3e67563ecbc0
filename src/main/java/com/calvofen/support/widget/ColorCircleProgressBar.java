/*
 * Drawing reads progress and max from the parent class and fits the ring, centred, to the view's
 * smaller side. While accessibility is on, each setProgress call pushes one shared runnable 200 ms
 * later, so a burst of changes is announced once, after the last.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;

import color.support.v7.R;

import com.calvofen.support.util.ThemeColorUtil;

/**
 * Circular progress bar: a ring track with the progress drawn over it clockwise from the top, in
 * the theme's colours. Each change of progress is announced to accessibility a moment later.
 */
public class ColorCircleProgressBar extends ColorLoadProgress {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private AccessibilityRunnable accessibilityRunnable;

    public ColorCircleProgressBar(Context context) {
        this(context, null);
    }

    public ColorCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Track and progress share one stroke width, so the arc lies exactly over the ring.
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.color_loading_stroke_width);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(ThemeColorUtil.resolveThemeColor(context, R.attr.colorBorderElementTransparent));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps stretch half a stroke width past each end of the arc.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ThemeColorUtil.resolveThemeColor(context, R.attr.themeColor));
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Nothing is posted when the service is missing or accessibility is off.
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null && manager.isEnabled()) {
            if (accessibilityRunnable == null) {
                accessibilityRunnable = new AccessibilityRunnable(this, (byte) 0);
            } else {
                removeCallbacks(accessibilityRunnable);
            }
            postDelayed(accessibilityRunnable, 200L);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the square: width 200, height 100
        // and stroke 8 give size 100, inset 4 and arc bounds 54..146 by 4..96.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(arcBounds, trackPaint);
        // 270 degrees is the top; progress 25 of max 100 sweeps 90 degrees clockwise, a quarter of
        // the ring.
        canvas.drawArc(arcBounds, 270f, progress * 360f / max, false, progressPaint);
    }
}
