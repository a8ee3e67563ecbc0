package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import color.support.v7.res.Styleable;

public class ColorEditTextPreference extends EditTextPreference {
    private Context context;
    private boolean enabled;
    private CharSequence hint;
    private Drawable icon;
    private Drawable secondaryIcon;
    private CharSequence subtitle;
    private CharSequence summary;
    private CharSequence title;

    /**
     * Both lookups pass 0 for the style attribute and resource. Only the XML attributes and theme
     * supply values.
     */
    public ColorEditTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Default used when colorPreferenceEnabled is absent.
        this.enabled = true;
        this.context = context;
        TypedArray dialogAttributes = context.obtainStyledAttributes(attributeSet, Styleable.dialogPreference, 0, 0);
        this.icon = dialogAttributes.getDrawable(Styleable.dialogPreferenceIcon);
        this.title = dialogAttributes.getText(Styleable.dialogPreferenceTitle);
        this.summary = dialogAttributes.getText(Styleable.dialogPreferenceSummary);
        this.subtitle = dialogAttributes.getText(Styleable.dialogPreferenceSubtitle);
        // Each TypedArray is recycled before the next one is obtained.
        dialogAttributes.recycle();
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, 0, 0);
        this.enabled = preferenceAttributes.getBoolean(Styleable.colorPreferenceEnabled, this.enabled);
        // Stored apart from the dialog icon read above, so the two are independent.
        this.secondaryIcon = preferenceAttributes.getDrawable(Styleable.colorPreferenceIcon);
        this.hint = preferenceAttributes.getText(Styleable.colorPreferenceHint);
        preferenceAttributes.recycle();
    }
}
