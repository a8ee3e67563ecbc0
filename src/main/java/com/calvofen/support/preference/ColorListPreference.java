/*
 * List preference that reads icon, title, summary and subtitle from the dialogPreference styleable
 * and hint text from colorPreference into fields at construction.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import color.support.v7.res.Styleable;

public class ColorListPreference extends ListPreference {
    Context context;
    private CharSequence hint;
    Drawable icon;
    CharSequence summary;
    CharSequence subtitle;
    CharSequence title;

    public ColorListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Both reads pass no default style or resource, so values come from the XML attributes and
        // the theme only.
        TypedArray dialogAttributes = context.obtainStyledAttributes(attributeSet, Styleable.dialogPreference, 0, 0);
        this.icon = dialogAttributes.getDrawable(Styleable.dialogPreferenceIcon);
        this.title = dialogAttributes.getText(Styleable.dialogPreferenceTitle);
        this.summary = dialogAttributes.getText(Styleable.dialogPreferenceSummary);
        this.subtitle = dialogAttributes.getText(Styleable.dialogPreferenceSubtitle);
        dialogAttributes.recycle();
        // The first array is already recycled; this second one is read for the hint alone.
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, 0, 0);
        this.hint = preferenceAttributes.getText(Styleable.colorPreferenceHint);
        preferenceAttributes.recycle();
    }
}
