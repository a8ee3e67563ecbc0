/*
 * A SwitchPreference whose row switch is a ColorSwitch. The constructor reads divider, drawable,
 * default-checked, animation, size and on-text settings from the ColorSwitchPreference styleable.
 * onBindViewHolder attaches one SwitchCheckedListener to each bound switch, and that listener
 * calls access$1200 so the preference's change listener can veto a flip before setChecked stores
 * it. On removal, the last bound switch has its animation cancelled and is released.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import color.support.v7.res.Attr;
import color.support.v7.res.Styleable;

import com.calvofen.support.widget.ColorSwitch;

public class ColorSwitchPreference extends SwitchPreference {
    private final SwitchCheckedListener checkedListener;
    private boolean checkedByDefault;
    private ColorSwitch colorSwitch;
    private boolean dividerEnabled;
    private Drawable drawable;
    private boolean animated;
    private int switchSize;

    private CharSequence onText;
    private float density;
    private int smallSize;
    private int largeSize;

    /**
     * Shared by both public constructors; the byte parameter only keeps this signature apart from
     * the public three-argument one.
     */
    private ColorSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, byte b) {
        super(context, attrs, defStyleAttr);
        // One listener per preference, created here and reattached to whichever switch each bind
        // supplies.
        this.checkedListener = new SwitchCheckedListener(this, (byte) 0);
        this.dividerEnabled = true;
        // Values come from the XML attrs first, then from the style named by defStyleAttr; no
        // default style resource is given.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ColorSwitchPreference, defStyleAttr, 0);
        // dividerEnabled is set to true just above so that true is the fallback when the attribute
        // is absent.
        this.dividerEnabled = a.getBoolean(Styleable.ColorSwitchPreference_dividerEnabled, this.dividerEnabled);
        this.drawable = a.getDrawable(Styleable.ColorSwitchPreference_drawable);
        this.checkedByDefault = a.getBoolean(Styleable.ColorSwitchPreference_checkedByDefault, false);
        this.animated = a.getBoolean(Styleable.ColorSwitchPreference_animated, false);
        // The fallback 14 is already pixels, because getDimensionPixelSize returns its default
        // value unconverted.
        this.switchSize = a.getDimensionPixelSize(Styleable.ColorSwitchPreference_switchSize, 14);
        this.onText = a.getText(Styleable.ColorSwitchPreference_onText);
        a.recycle();
        this.density = context.getResources().getDisplayMetrics().density;
        // Truncated to int: at density 3.0, 14 * 3 / 3 = 14; at density 2.0, 28 / 3 = 9.33 becomes
        // 9.
        this.smallSize = (int) ((14.0f * this.density) / 3.0f);
        // At density 3.0 this is 36; at density 2.0, 72 / 3 = 24.
        this.largeSize = (int) ((this.density * 36.0f) / 3.0f);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, Attr.colorSwitchPreferenceStyle);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, (byte) 0);
    }

    /**
     * The row's switch is the ColorSwitch of the widget layout; its check changes go through
     * checkedListener.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast needs the view with id android.R.id.switch_widget to be a ColorSwitch; any
        // other view type throws ClassCastException.
        this.colorSwitch = (ColorSwitch) holder.findViewById(android.R.id.switch_widget);
        this.colorSwitch.setOnCheckedChangeListener(this.checkedListener);
    }

    @Override
    protected final void onPrepareForRemoval() {
        // colorSwitch is still null if the preference was never bound, so removal before a bind
        // only runs the superclass step.
        if (this.colorSwitch != null) {
            this.colorSwitch.cancelAnimation();
        }
        if (this.colorSwitch != null) {
            this.colorSwitch.release();
        }
        super.onPrepareForRemoval();
    }

    // Asks the change listener, if any, whether the new value may be applied.
    static boolean access$1200(ColorSwitchPreference preference, Object newValue) {
        // With no change listener, every new value is accepted.
        if (preference.getOnPreferenceChangeListener() == null) {
            return true;
        }
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
    }
}
