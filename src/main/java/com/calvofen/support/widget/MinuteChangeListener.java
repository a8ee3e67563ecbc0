/*
 * Tells the time picker the time changed on every move of the minute wheel; unlike the hour wheel,
 * no minute value flips AM and PM.
 */
package com.calvofen.support.widget;

import android.widget.NumberPicker;

final class MinuteChangeListener implements NumberPicker.OnValueChangeListener {
    final OppoTimePicker timePicker;

    MinuteChangeListener(OppoTimePicker timePicker) {
        this.timePicker = timePicker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        timePicker.notifyTimeChanged();
    }
}
