package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import color.support.v7.R;

/**
 * One action in the strip that a ColorSlideView reveals: an icon, an optional label and the width
 * of its slot.
 */
public class SlideItem {
    private final Drawable icon;
    private CharSequence text;
    private int width;

    /**
     * An item shown by its icon alone, in a slot of the strip's minimum item width.
     */
    public SlideItem(Context context, Drawable icon) {
        this.icon = icon;
        this.width = context.getResources().getDimensionPixelSize(R.dimen.sesl_sliding_text_min_width);
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
