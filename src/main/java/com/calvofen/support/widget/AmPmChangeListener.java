/*
 * Each wheel change sets the picker's AM flag, then refreshes its AM/PM controls, then reports the
 * time, so listeners see the new half of the day.
 */
package com.calvofen.support.widget;

import android.widget.NumberPicker;

/**
 * The AM/PM wheel: value 0 is AM and 1 is PM.
 */
final class AmPmChangeListener implements NumberPicker.OnValueChangeListener {
    final OppoTimePicker timePicker;

    AmPmChangeListener(OppoTimePicker timePicker) {
        this.timePicker = timePicker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        timePicker.isAm = newValue == 0;
        timePicker.updateAmPmControls();
        timePicker.notifyTimeChanged();
    }
}
