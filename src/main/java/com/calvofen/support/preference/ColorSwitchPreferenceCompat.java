package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

import color.support.v7.res.Attr;
import color.support.v7.res.Styleable;

import com.calvofen.support.widget.ColorSwitch;

public class ColorSwitchPreferenceCompat extends SwitchPreferenceCompat {
    private final CompatCheckedListener checkedListener;
    private boolean checkedByDefault;
    private ColorSwitch colorSwitch;
    private boolean dividerEnabled;
    private Drawable drawable;

    /**
     * Reads the same ColorSwitchPreference styleable as the non-compat class, so both accept the
     * same XML attributes, but only these three are used.
     */
    private ColorSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, byte b) {
        super(context, attrs, defStyleAttr);
        this.checkedListener = new CompatCheckedListener(this, (byte) 0);
        this.dividerEnabled = true;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ColorSwitchPreference, defStyleAttr, 0);
        this.dividerEnabled = a.getBoolean(Styleable.ColorSwitchPreference_dividerEnabled, this.dividerEnabled);
        this.drawable = a.getDrawable(Styleable.ColorSwitchPreference_drawable);
        this.checkedByDefault = a.getBoolean(Styleable.ColorSwitchPreference_checkedByDefault, false);
        a.recycle();
    }

    public ColorSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        this(context, attrs, Attr.colorSwitchPreferenceCompatStyle);
    }

    public ColorSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, (byte) 0);
    }

    @Override
    protected final void a() {
        if (this.colorSwitch != null) {
            this.colorSwitch.cancelAnimation();
        }
        super.a();
    }

    // Asks the change listener, if any, whether the new value may be applied.
    static boolean access$1200(ColorSwitchPreferenceCompat compat) {
        if (compat.p() == null) {
            return true;
        }
        return compat.p().a();
    }
}
