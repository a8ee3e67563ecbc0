/*
 * Base preference that reads a hint from the colorPreference styleable. Both constructors share
 * loadAttributes, passing the same defStyleAttr the superclass received, or 0 for the two-argument
 * form.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import color.support.v7.res.Styleable;

public class ColorPreference extends Preference {
    private CharSequence hint;
    private boolean visible = true;

    public ColorPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // With 0, attributes resolve from the XML and the theme only.
        loadAttributes(context, attributeSet, 0);
    }

    public ColorPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadAttributes(context, attributeSet, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The array is recycled right after the hint is read.
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, defStyleAttr, 0);
        this.hint = preferenceAttributes.getText(Styleable.colorPreferenceHint);
        preferenceAttributes.recycle();
    }
}
