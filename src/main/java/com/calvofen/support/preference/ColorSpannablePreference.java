/*
 * Preference that, in either constructor, reads text from the colorPreference hint attribute into
 * a field through the shared loadAttributes.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import color.support.v7.res.Styleable;

public class ColorSpannablePreference extends Preference {
    private CharSequence text;

    public ColorSpannablePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(context, attributeSet, 0);
    }

    public ColorSpannablePreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadAttributes(context, attributeSet, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, defStyleAttr, 0);
        // The stored text is the colorPreferenceHint attribute, resolved with the default style
        // the constructor received.
        this.text = preferenceAttributes.getText(Styleable.colorPreferenceHint);
        preferenceAttributes.recycle();
    }
}
