/*
 * Preference that reads icon, title, summary, subtitle and an integer type from the
 * dialogPreference styleable on top of ColorPreference's hint. Both public constructors lead to
 * the private one, and the two-argument form supplies Attr.jumpPreferenceStyle as the default
 * style.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import color.support.v7.res.Attr;
import color.support.v7.res.Styleable;

public class ColorJumpPreference extends ColorPreference {
    Context context;
    Drawable icon;
    CharSequence summary;
    CharSequence subtitle;
    private int type;
    CharSequence title;

    /**
     * ColorPreference receives defStyleAttr too, so its hint and these attributes resolve against
     * the same default style.
     */
    private ColorJumpPreference(Context context, AttributeSet attributeSet, int defStyleAttr, byte marker) {
        super(context, attributeSet, defStyleAttr);
        this.type = 0;
        this.context = context;
        TypedArray dialogAttributes = context.obtainStyledAttributes(attributeSet, Styleable.dialogPreference, defStyleAttr, 0);
        this.icon = dialogAttributes.getDrawable(Styleable.dialogPreferenceIcon);
        this.title = dialogAttributes.getText(Styleable.dialogPreferenceTitle);
        this.summary = dialogAttributes.getText(Styleable.dialogPreferenceSummary);
        this.subtitle = dialogAttributes.getText(Styleable.dialogPreferenceSubtitle);
        // type stays 0 when the attribute is absent, the same value set above.
        this.type = dialogAttributes.getInt(Styleable.dialogPreferenceType, 0);
        dialogAttributes.recycle();
    }

    public ColorJumpPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, (byte) 0);
    }

    public ColorJumpPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Attr.jumpPreferenceStyle);
    }
}
