package com.calvofen.support.preference;

import android.widget.CompoundButton;

final class CompatCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ColorSwitchPreferenceCompat preference;

    private CompatCheckedListener(ColorSwitchPreferenceCompat preference) {
        this.preference = preference;
    }

    CompatCheckedListener(ColorSwitchPreferenceCompat preference, byte b) {
        this(preference);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This is the same guard as SwitchCheckedListener: a flip-back that restores the isChecked()
        // value does not re-enter the check.
        if (this.preference.isChecked() != isChecked) {
            if (ColorSwitchPreferenceCompat.access$1200(this.preference, Boolean.valueOf(isChecked))) {
                this.preference.setChecked(isChecked);
            } else {
                // A refused change is undone on the button, which fires this listener once more
                // with the old value.
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
