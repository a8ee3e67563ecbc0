/*
 * Check-box preference that, on construction, reads a mark type from the markPreference styleable
 * and, from colorPreference, an enabled flag, icon, tint flag, mark size and inverse flag. It then
 * sets itself checked. It derives two pixel sizes from the display density. The two-argument
 * constructor supplies Attr.markPreferenceStyle.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import color.support.v7.res.Attr;
import color.support.v7.res.Styleable;

public class ColorMarkPreference extends CheckBoxPreference {
    private Drawable checkIcon;
    private float density;
    private boolean enabled;
    private boolean inverse;
    private int largeSize;
    private int markSize;
    int markType;
    private int smallSize;
    private boolean tinted = false;

    /**
     * The trailing byte only separates this signature from the public three-argument one.
     */
    private ColorMarkPreference(Context context, AttributeSet attributeSet, int defStyleAttr, byte marker) {
        super(context, attributeSet, defStyleAttr);
        this.markType = 0;
        this.enabled = true;
        TypedArray markAttributes = context.obtainStyledAttributes(attributeSet, Styleable.markPreference, defStyleAttr, 0);
        this.markType = markAttributes.getInt(Styleable.markPreferenceType, 0);
        markAttributes.recycle();
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, defStyleAttr, 0);
        this.enabled = preferenceAttributes.getBoolean(Styleable.colorPreferenceEnabled, this.enabled);
        this.checkIcon = preferenceAttributes.getDrawable(Styleable.colorPreferenceIcon);
        this.tinted = preferenceAttributes.getBoolean(Styleable.colorPreferenceTinted, false);
        // The fallback 14 is taken as raw pixels, not scaled by density.
        this.markSize = preferenceAttributes.getDimensionPixelSize(Styleable.colorPreferenceMarkSize, 14);
        this.inverse = preferenceAttributes.getBoolean(Styleable.colorPreferenceInverse, false);
        preferenceAttributes.recycle();
        // Starts checked once the attributes are read.
        setChecked(true);
        this.density = context.getResources().getDisplayMetrics().density;
        // Truncated to int: density 3.0 gives 14 and 36 pixels, density 2.0 gives 9 (from 9.33)
        // and 24.
        this.smallSize = (int) (this.density * 14.0f / 3.0f);
        this.largeSize = (int) (this.density * 36.0f / 3.0f);
    }

    public ColorMarkPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, (byte) 0);
    }

    public ColorMarkPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Attr.markPreferenceStyle);
    }
}
