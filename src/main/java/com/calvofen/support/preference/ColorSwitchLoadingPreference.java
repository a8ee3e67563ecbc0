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

public class ColorSwitchLoadingPreference extends SwitchPreferenceCompat {
    /**
     * Default used when colorPreferenceEnabled is absent.
     */
    private boolean enabled = true;
    private Drawable secondaryIcon;
    private boolean inverse;
    /**
     * Built during field initialization, so it receives this before the constructor body has read
     * any attributes.
     */
    private final LoadingCheckedListener loadingHelper = new LoadingCheckedListener(this, (byte) 0);
    private ColorSwitch switchView;

    /**
     * The byte marker only separates this from the public three-argument constructor.
     */
    private ColorSwitchLoadingPreference(Context context, AttributeSet attributeSet, int defStyleAttr, byte marker) {
        super(context, attributeSet, defStyleAttr);
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, defStyleAttr, 0);
        this.enabled = preferenceAttributes.getBoolean(Styleable.colorPreferenceEnabled, this.enabled);
        this.secondaryIcon = preferenceAttributes.getDrawable(Styleable.colorPreferenceIcon);
        this.inverse = preferenceAttributes.getBoolean(Styleable.colorPreferenceInverse, false);
        preferenceAttributes.recycle();
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Attr.switchLoadingPreferenceStyle);
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, (byte) 0);
    }

    /**
     * The row's switch is the ColorSwitch of the widget layout; its check changes go through
     * loadingHelper.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.switchView = (ColorSwitch) holder.findViewById(R.id.switchWidget);
        this.switchView.setOnCheckedChangeListener(this.loadingHelper);
    }

    /**
     * Runs the base cleanup, then does nothing more until switchView is set. Otherwise it stops
     * loading, cancels the animation and resets the loading state, in that order.
     */
    @Override
    protected final void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (this.switchView != null) {
            this.switchView.stopLoading();
            this.switchView.cancelLoadingAnimation();
            this.switchView.resetLoadingState();
        }
    }

    // Allows the change when no listener is set, otherwise asks the listener
    static boolean canChange(ColorSwitchLoadingPreference preference, Object newValue) {
        // A null listener permits the change; otherwise it decides.
        if (preference.getOnPreferenceChangeListener() == null) {
            return true;
        }
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
    }
}
