package com.calvofen.support.preference;

import android.widget.CompoundButton;

final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ColorSwitchPreference preference;

    private SwitchCheckedListener(ColorSwitchPreference preference) {
        this.preference = preference;
    }

    SwitchCheckedListener(ColorSwitchPreference preference, byte b) {
        this(preference);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes whose value equals isChecked() are ignored, so a flip-back that restores that value
        // does not run the check again.
        if (this.preference.isChecked() != isChecked) {
            if (ColorSwitchPreference.access$1200(this.preference, Boolean.valueOf(isChecked))) {
                this.preference.setChecked(isChecked);
            } else {
                // A refused change is undone on the button, which then matches the stored value
                // again.
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
