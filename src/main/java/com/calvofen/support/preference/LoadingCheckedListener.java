/*
 * Forwards check changes of a switch to a ColorSwitchLoadingPreference: canChange decides whether
 * the new value is stored with setChecked or the button is flipped back.
 */
package com.calvofen.support.preference;

import android.widget.CompoundButton;

final class LoadingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ColorSwitchLoadingPreference preference;

    private LoadingCheckedListener(ColorSwitchLoadingPreference preference) {
        this.preference = preference;
    }

    LoadingCheckedListener(ColorSwitchLoadingPreference preference, byte b) {
        this(preference);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike SwitchCheckedListener there is no isChecked() guard here, so the flip-back's own
        // callback asks canChange about the restored value as well.
        if (ColorSwitchLoadingPreference.canChange(this.preference, Boolean.valueOf(isChecked))) {
            this.preference.setChecked(isChecked);
        } else {
            buttonView.setChecked(!isChecked);
        }
    }
}
