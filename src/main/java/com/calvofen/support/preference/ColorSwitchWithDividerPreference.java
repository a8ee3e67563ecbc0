/*
 * A ColorSwitchPreference whose default style comes from the colorSwitchWithDividerPreferenceStyle
 * theme attribute; apart from that it adds nothing of its own.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.util.AttributeSet;

import color.support.v7.res.Attr;

public class ColorSwitchWithDividerPreference extends ColorSwitchPreference {
    public ColorSwitchWithDividerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, Attr.colorSwitchWithDividerPreferenceStyle);
    }

    public ColorSwitchWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, (byte) 0);
    }

    /**
     * The byte only sets this signature apart from the public three-argument constructor.
     */
    private ColorSwitchWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr, byte b) {
        super(context, attrs, defStyleAttr);
    }
}
