/*
 * The SwitchPreferenceCompat version of ColorSwitchPreference. It reads only the divider, drawable
 * and default-checked attributes from the same ColorSwitchPreference styleable, and binds a
 * CompatCheckedListener to the ColorSwitch found under the androidx R.id.switchWidget id. That
 * listener asks access$1200 whether the preference's change listener allows a flip before storing
 * it. Removal cancels the switch's animation but does not release it.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.R;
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
     * The byte parameter only keeps this private constructor apart from the public three-argument
     * one.
     */
    private ColorSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, byte b) {
        super(context, attrs, defStyleAttr);
        this.checkedListener = new CompatCheckedListener(this, (byte) 0);
        this.dividerEnabled = true;
        // The non-compat ColorSwitchPreference styleable is used here as well, so both classes
        // accept the same XML attributes.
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

    /**
     * The row's switch is the ColorSwitch of the widget layout; its check changes go through
     * checkedListener.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast needs the view with id R.id.switchWidget to be a ColorSwitch; any other view
        // type throws ClassCastException.
        this.colorSwitch = (ColorSwitch) holder.findViewById(R.id.switchWidget);
        this.colorSwitch.setOnCheckedChangeListener(this.checkedListener);
    }

    @Override
    protected final void onPrepareForRemoval() {
        // colorSwitch is null until the first bind, so removing an unbound preference only runs
        // the superclass step.
        if (this.colorSwitch != null) {
            this.colorSwitch.cancelAnimation();
        }
        super.onPrepareForRemoval();
    }

    // Asks the change listener, if any, whether the new value may be applied.
    static boolean access$1200(ColorSwitchPreferenceCompat compat, Object newValue) {
        // No change listener means every new value is accepted.
        if (compat.getOnPreferenceChangeListener() == null) {
            return true;
        }
        return compat.getOnPreferenceChangeListener().onPreferenceChange(compat, newValue);
    }
}
