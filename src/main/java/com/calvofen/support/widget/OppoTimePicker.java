/*
 * Time picker built from an inflated layout holding hour and minute number pickers plus an AM/PM
 * control that is either a button or a two-value picker. The hour picker holds 0–23 or 1–12,
 * chosen from the system 12/24-hour setting, and in 12-hour mode the isAm flag supplies the half
 * of day. getCurrentHour and setCurrentHour convert between that pair and a 0–23 hour; setters
 * update the pickers, then call updateAmPmControls and notifyTimeChanged. State is saved and
 * restored as a 0–23 hour plus a minute.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import color.support.v7.R;

import com.calvofen.support.util.ColorViewUtils;

import java.util.Calendar;
import java.util.Locale;

public class OppoTimePicker extends FrameLayout {
    /**
     * Assigned during construction so listener is non-null before the first setCurrentHour runs.
     */
    private static final OnTimeChangedListener DEFAULT_LISTENER = new NoOpTimeListener();
    /**
     * In 12-hour mode, whether the hour picker value is before noon; set by setCurrentHour and
     * read by getCurrentHour and updateAmPmControls.
     */
    boolean isAm;
    private boolean is24HourView;
    private Calendar calendar;
    private TextView pmLabel;
    /**
     * Index 0 is shown for AM and index 1 for PM, matching the index chosen in updateAmPmControls.
     */
    private final String[] amPmStrings;
    /**
     * Exactly one of amPmPicker and amPmButton is non-null, decided by whether the amPm view in
     * the layout is a Button.
     */
    private final ColorNumberPicker amPmPicker;
    private final Button amPmButton;
    private ViewGroup amPmContainer;
    private TextView amLabel;
    private final ColorNumberPicker minutePicker;
    private final ColorNumberPicker hourPicker;
    private Locale locale;
    /**
     * Own copy of the enabled state, so setEnabled can skip calls that change nothing.
     */
    private boolean enabled;
    private OnTimeChangedListener listener;

    public OppoTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorTimePickerStyle);
    }

    public OppoTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.enabled = true;
        ColorViewUtils.setForceDarkAllowed(this, false);
        // Must run before the calendar is read below, because updateLocale is what creates the
        // calendar.
        updateLocale(Locale.getDefault());
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.oppo_time_picker, this, true);
        amLabel = (TextView) view.findViewById(R.id.am_label);
        pmLabel = (TextView) view.findViewById(R.id.pm_label);
        amPmContainer = (ViewGroup) view.findViewById(R.id.numberpicker_container);
        hourPicker = (ColorNumberPicker) view.findViewById(R.id.hour);
        hourPicker.initialize();
        hourPicker.setOnValueChangedListener(new HourChangeListener(this));
        amLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        pmLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        minutePicker = (ColorNumberPicker) findViewById(R.id.minute);
        minutePicker.initialize();
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setOnLongPressUpdateInterval(100L);
        minutePicker.setOnValueChangedListener(new MinuteChangeListener(this));
        amPmStrings = getContext().getResources().getStringArray(R.array.color_am_pm_strings);
        View amPmView = findViewById(R.id.amPm);
        if (amPmView instanceof Button) {
            amPmPicker = null;
            amPmButton = (Button) amPmView;
            amPmButton.setOnClickListener(new AmPmClickListener(this));
        } else {
            amPmButton = null;
            amPmPicker = (ColorNumberPicker) amPmView;
            amPmPicker.setMinValue(0);
            amPmPicker.setMaxValue(1);
            amPmPicker.setDisplayedValues(amPmStrings);
            amPmPicker.setOnValueChangedListener(new AmPmChangeListener(this));
        }
        // As ColorTimePicker does, only the stored setting "24" selects 24-hour time.
        is24HourView = "24".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24));
        // Example: 24-hour mode offers 0–23; 12-hour mode offers 1–12 and relies on isAm for the
        // half of day.
        if (is24HourView) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
        } else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
        }
        hourPicker.setWrapSelectorWheel(true);
        minutePicker.setWrapSelectorWheel(true);
        // Runs while isAm is still false, so a 12-hour control first shows the PM string;
        // setCurrentHour below refreshes it when the hour changes.
        updateAmPmControls();
        listener = DEFAULT_LISTENER;
        // The picker starts at the current time of day from the locale's calendar.
        setCurrentHour(Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        setCurrentMinute(Integer.valueOf(calendar.get(Calendar.MINUTE)));
        if (!isEnabled()) {
            setEnabled(false);
        }
        String englishLanguage = "en";
        // For English with an AM/PM picker, the picker is removed and added back so it becomes the
        // last child of its parent, after its align position is set.
        if (Locale.getDefault().getLanguage().equals(englishLanguage) && amPmPicker != null) {
            ViewGroup parent = (ViewGroup) amPmPicker.getParent();
            parent.removeView(amPmPicker);
            amPmPicker.setAlignPosition(1);
            parent.addView(amPmPicker);
        }
        // Descriptions are set only when accessibility is on; each appends the hour suffix string.
        if (hourPicker.isAccessibilityEnabled()) {
            String hourSuffix = context.getResources().getString(R.string.color_hour_suffix);
            hourPicker.setPickerDescription(context.getString(R.string.color_ti_hour_picker_description) + hourSuffix);
            minutePicker.setPickerDescription(context.getString(R.string.color_ti_minute_picker_description) + hourSuffix);
            if (amPmPicker != null) {
                amPmPicker.setPickerDescription(hourSuffix);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A call with the current state returns early, so the child pickers are touched only on a
        // real change.
        if (this.enabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        if (amPmPicker != null) {
            amPmPicker.setEnabled(enabled);
        } else {
            // Reached only when the AM/PM control is a button, since amPmPicker is null exactly
            // then.
            amPmButton.setEnabled(enabled);
        }
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the locale and calendar are refreshed here; the pickers keep their values.
        updateLocale(newConfig.locale);
    }

    private void updateLocale(Locale locale) {
        // The first call always continues, because this.locale starts null and equals then returns
        // false.
        if (locale.equals(this.locale)) {
            return;
        }
        this.locale = locale;
        calendar = Calendar.getInstance(locale);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The hour is saved as 0–23 through getCurrentHour, so restoring does not depend on the
        // AM/PM flag.
        return new SavedState(superState, getCurrentHour().intValue(), getCurrentMinute().intValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState written by onSaveInstanceState; any other Parcelable type fails
        // this cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setCurrentHour(Integer.valueOf(savedState.getHour()));
        setCurrentMinute(Integer.valueOf(savedState.getMinute()));
    }

    /**
     * Example in 12-hour mode: picker 12 with isAm gives 0, picker 12 as PM gives 12, picker 3 as
     * PM gives 15.
     */
    private Integer getCurrentHour() {
        int currentHour = hourPicker.getValue();
        if (is24HourView) {
            return currentHour;
        }
        if (isAm) {
            return currentHour % 12;
        }
        return (currentHour % 12) + 12;
    }

    private void setCurrentHour(Integer currentHour) {
        Integer val = currentHour;
        // A null hour, or the current 0–23 hour, returns without touching the pickers or
        // notifying.
        if (val == null || val == getCurrentHour()) {
            return;
        }
        if (!is24HourView) {
            // Convert the 24-hour value to the 12-hour picker range
            if (val >= 12) {
                isAm = false;
                if (val > 12) {
                    val = val - 12;
                }
            } else {
                isAm = true;
                if (val == 0) {
                    val = 12;
                }
            }
            // The AM/PM control is refreshed from the new isAm before the hour picker value
            // changes.
            updateAmPmControls();
        }
        hourPicker.setValue(val);
        notifyTimeChanged();
    }

    private Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    private void setCurrentMinute(Integer currentMinute) {
        // Unlike setCurrentHour, there is no null check; equals is called on the argument
        // directly.
        if (currentMinute.equals(getCurrentMinute())) {
            return;
        }
        minutePicker.setValue(currentMinute);
        notifyTimeChanged();
    }

    @Override
    public int getBaseline() {
        // Aligns this widget's baseline with the hour picker's.
        return hourPicker.getBaseline();
    }

    /**
     * In 24-hour mode the AM/PM control is hidden; otherwise it shows index 0 for AM or 1 for PM,
     * on the picker or as button text, and layout weights are recomputed either way.
     */
    final void updateAmPmControls() {
        if (is24HourView) {
            if (amPmPicker != null) {
                amPmPicker.setVisibility(View.GONE);
                updateLayoutWeights();
            } else {
                amPmButton.setVisibility(View.GONE);
            }
        } else {
            int index = isAm ? 0 : 1;
            if (amPmPicker != null) {
                amPmPicker.setValue(index);
                amPmPicker.setVisibility(View.VISIBLE);
                updateLayoutWeights();
            } else {
                amPmButton.setText(amPmStrings[index]);
                amPmButton.setVisibility(View.VISIBLE);
            }
        }
        updateLayoutWeights();
    }

    /**
     * Direction comes from the default locale, not from this view's own layout direction.
     */
    public boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * In 24-hour left-to-right layouts the hour picker and AM/PM container get equal weight 1; in
     * 12-hour English the hour takes weight 1 and the container 0; otherwise the hour weight is 0
     * and the container keeps its current weight.
     */
    private void updateLayoutWeights() {
        String englishLanguage = "en";
        LinearLayout.LayoutParams hourParams = (LinearLayout.LayoutParams) hourPicker.getLayoutParams();
        LinearLayout.LayoutParams amPmParams = (LinearLayout.LayoutParams) amPmContainer.getLayoutParams();
        if (is24HourView) {
            if (!isLayoutRtl()) {
                hourParams.weight = 1.0f;
                amPmParams.weight = 1.0f;
            }
            hourPicker.setLayoutParams(hourParams);
            amPmContainer.setLayoutParams(amPmParams);
            return;
        }
        if (Locale.getDefault().getLanguage().equals(englishLanguage)) {
            hourParams.weight = 1.0f;
            amPmParams.weight = 0.0f;
        } else {
            hourParams.weight = 0.0f;
            if (is24HourView && !isLayoutRtl()) {
                amPmParams.weight = 1.0f;
            }
        }
        hourPicker.setLayoutParams(hourParams);
        amPmContainer.setLayoutParams(amPmParams);
    }

    // Reads the current time when a listener is set; no callback is made.
    final void notifyTimeChanged() {
        if (listener != null) {
            getCurrentHour().intValue();
            getCurrentMinute().intValue();
        }
    }

    /**
     * Holds the 0–23 hour and the minute; the Parcel constructor reads them after the superclass
     * state in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator CREATOR = new SavedStateCreator();
        private final int hour;
        private final int minute;

        SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
        }

        SavedState(Parcel in) {
            super(in);
            hour = in.readInt();
            minute = in.readInt();
        }

        final int getHour() {
            return hour;
        }

        final int getMinute() {
            return minute;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hour);
            dest.writeInt(minute);
        }
    }
}
