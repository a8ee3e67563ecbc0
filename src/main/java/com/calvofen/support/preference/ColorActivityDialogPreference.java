/*
 * List preference that reads icon, title, summary and subtitle from the dialogPreference
 * styleable, and an enabled flag and hint from the colorPreference styleable, into fields. Both
 * public constructors funnel into the private one. The two-argument form supplies
 * Attr.activityDialogPreferenceStyle as the default style attribute.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import color.support.v7.res.Attr;
import color.support.v7.res.Styleable;

public class ColorActivityDialogPreference extends ListPreference {
    Context context;
    private boolean enabled;
    private CharSequence hint;
    Drawable icon;
    CharSequence summary;
    CharSequence subtitle;
    CharSequence title;

    /**
     * The trailing byte only gives this constructor its own signature; its value is not read. The
     * superclass gets context and attributes alone, so defStyleAttr shapes only the two attribute
     * reads here.
     */
    private ColorActivityDialogPreference(Context context, AttributeSet attributeSet, int defStyleAttr, byte marker) {
        super(context, attributeSet);
        this.enabled = true;
        this.context = context;
        TypedArray dialogAttributes = context.obtainStyledAttributes(attributeSet, Styleable.dialogPreference, defStyleAttr, 0);
        this.icon = dialogAttributes.getDrawable(Styleable.dialogPreferenceIcon);
        this.title = dialogAttributes.getText(Styleable.dialogPreferenceTitle);
        this.summary = dialogAttributes.getText(Styleable.dialogPreferenceSummary);
        this.subtitle = dialogAttributes.getText(Styleable.dialogPreferenceSubtitle);
        // Each TypedArray is recycled before the next is obtained and must not be read afterwards.
        dialogAttributes.recycle();
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, defStyleAttr, 0);
        // The true set above survives as the fallback when the attribute is absent.
        this.enabled = preferenceAttributes.getBoolean(Styleable.colorPreferenceEnabled, this.enabled);
        this.hint = preferenceAttributes.getText(Styleable.colorPreferenceHint);
        preferenceAttributes.recycle();
    }

    public ColorActivityDialogPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, (byte) 0);
    }

    public ColorActivityDialogPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Attr.activityDialogPreferenceStyle);
    }
}
