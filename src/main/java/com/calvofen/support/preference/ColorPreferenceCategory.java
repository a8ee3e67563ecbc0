/*
 * Preference category that reads whether to show a divider from its XML attributes and takes the
 * divider height from a fixed dimension resource.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import color.support.v7.res.Dimen;
import color.support.v7.res.Styleable;

public class ColorPreferenceCategory extends PreferenceCategory {
    private int dividerHeight;
    private boolean showDivider;

    public ColorPreferenceCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray categoryAttributes = context.obtainStyledAttributes(attributeSet, Styleable.preferenceCategory, 0, 0);
        // Defaults to no divider when the attribute is absent.
        this.showDivider = categoryAttributes.getBoolean(Styleable.preferenceCategoryShowDivider, false);
        // Read from resources, not from the XML attributes, so it cannot vary per preference.
        this.dividerHeight = context.getResources().getDimensionPixelSize(Dimen.categoryDividerHeight);
        categoryAttributes.recycle();
    }
}
