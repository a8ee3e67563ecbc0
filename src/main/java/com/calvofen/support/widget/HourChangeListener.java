package com.calvofen.support.widget;

import android.widget.NumberPicker;

/**
 * Turning the 12-hour wheel across 11 and 12 passes noon or midnight, so the half of the day
 * flips with it.
 */
final class HourChangeListener implements NumberPicker.OnValueChangeListener {
    final OppoTimePicker timePicker;

    HourChangeListener(OppoTimePicker timePicker) {
        this.timePicker = timePicker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        if ((oldValue == 11 && newValue == 12) || (oldValue == 12 && newValue == 11)) {
            timePicker.isAm = !timePicker.isAm;
            timePicker.updateAmPmControls();
        }
        timePicker.notifyTimeChanged();
    }
}
