/*
 * Caps the height of a vertical or horizontal LinearLayout. It measures normally, then, if the
 * measured height exceeds the cap for the current screen orientation, measures again at exactly
 * the cap, with the width fixed to the first result. Caps come from XML attributes, and a cap of 0
 * turns the limit off; 0 is the attribute default and what the one-argument constructor leaves.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import color.support.v7.res.Styleable;

/**
 * The Color Max Linear Layout whose height can be restricted to not exceed the
 * specified height for the current orientation.
 * @hide
 */
class ColorMaxLinearLayout extends LinearLayout {

    /**
     * Height cap in pixels used in portrait; 0 means no limit. landscapeMaxHeight works the same
     * way in landscape.
     */
    private int portraitMaxHeight;
    private int landscapeMaxHeight;

    public ColorMaxLinearLayout(Context context) {
        super(context);
    }

    public ColorMaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ColorMaxLinearLayout);
        portraitMaxHeight = a.getDimensionPixelSize(Styleable.ColorMaxLinearLayout_portraitMaxHeight, 0);
        landscapeMaxHeight = a.getDimensionPixelSize(Styleable.ColorMaxLinearLayout_landscapeMaxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredHeight = getMeasuredHeight();
        int width = getMeasuredWidth();

        int widthMeasureSpecLocal = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Orientation is taken from display metrics: a width smaller than the height counts as
        // portrait, and a square display counts as landscape.
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        final int maxHeight = isPortrait ? portraitMaxHeight : landscapeMaxHeight;
        // Example: a desired height of 900 with a cap of 600 remeasures with EXACTLY 600, so
        // children are laid out within the capped height.
        if (maxHeight > 0 && desiredHeight > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpecLocal, heightMeasureSpec);
        }
    }
}
