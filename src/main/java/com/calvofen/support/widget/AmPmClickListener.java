package com.calvofen.support.widget;

import android.view.View;

/**
 * The AM/PM button: each click switches to the other half of the day.
 */
final class AmPmClickListener implements View.OnClickListener {
    final OppoTimePicker timePicker;

    AmPmClickListener(OppoTimePicker timePicker) {
        this.timePicker = timePicker;
    }

    @Override
    public void onClick(View view) {
        timePicker.isAm = !timePicker.isAm;
        timePicker.updateAmPmControls();
        timePicker.notifyTimeChanged();
    }
}
