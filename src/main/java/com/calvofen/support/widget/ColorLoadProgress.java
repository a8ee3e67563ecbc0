package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Base of the library's circular progress views: a progress out of max, and the gravity that
 * places the drawing in the view (android:gravity).
 */
public class ColorLoadProgress extends View {
    private static final int[] ATTRS = {android.R.attr.gravity};

    int progress;
    int max = 100;
    private final int gravity;

    public ColorLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        gravity = a.getInt(0, Gravity.CENTER);
        a.recycle();
    }

    public int getGravity() {
        return gravity;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }
}
