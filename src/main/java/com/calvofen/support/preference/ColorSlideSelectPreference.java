/*
 * Preference that reads a label from the slideSelectPreference styleable on top of
 * ColorPreference's hint. Both public constructors lead to the private one, and the two-argument
 * form supplies Attr.slideSelectPreferenceStyle.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import color.support.v7.res.Attr;
import color.support.v7.res.Styleable;

public class ColorSlideSelectPreference extends ColorPreference {
    Context context;
    CharSequence label;
    private int step;

    private ColorSlideSelectPreference(Context context, AttributeSet attributeSet, int defStyleAttr, byte marker) {
        // ColorPreference reads its hint with the same defStyleAttr before the label is read here.
        super(context, attributeSet, defStyleAttr);
        this.step = 0;
        this.context = context;
        TypedArray slideAttributes = context.obtainStyledAttributes(attributeSet, Styleable.slideSelectPreference, defStyleAttr, 0);
        // label stays null when the attribute is absent.
        this.label = slideAttributes.getText(Styleable.slideSelectPreferenceLabel);
        slideAttributes.recycle();
    }

    public ColorSlideSelectPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Attr.slideSelectPreferenceStyle);
    }

    public ColorSlideSelectPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, (byte) 0);
    }
}
