/*
 * Builds a time picker from an inflated layout of number columns: hour, minute and two alternative
 * day-period columns. The constructor does all the work in one pass. It reads the system
 * 12/24-hour setting and seeds the hour and minute columns from the current time. It fills both
 * period columns and shows at most one of them, chosen by locale. For English it then moves the
 * AM/PM column to the end and gives it the layout weight, and when the minute column reports
 * accessibility enabled, the columns get spoken descriptions.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvofen.support.util.ColorViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import color.support.v7.R;

/**
 * A picker widget composed of several {@link ColorNumberPicker} columns.
 */
public class ColorTimePicker extends FrameLayout {
    private int pendingHour = -1;
    private int pendingMinute = -1;
    private Context context;

    private ColorNumberPicker hourPicker;

    private ColorNumberPicker minutePicker;

    private ColorNumberPicker periodPicker;

    private ColorNumberPicker amPmPicker;

    private SimpleDateFormat dateFormat;
    private Calendar selectedCalendar;
    private Calendar currentCalendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private String[] amPmStrings;
    private String amPmLabel;
    private String dayLabel;

    public ColorTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorViewUtils.setForceDarkAllowed(this, false);
        this.context = context;
        amPmStrings = this.context.getResources().getStringArray(
                R.array.am_pm_strings);
        amPmLabel = this.context.getResources().getString(
                R.string.am_pm_label);
        dayLabel = this.context.getResources().getString(
                R.string.day_label);
        this.selectedCalendar = Calendar.getInstance();
        this.currentCalendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH.
        this.currentYear = this.currentCalendar.get(1);
        this.currentMonth = this.currentCalendar.get(2);
        this.currentDay = this.currentCalendar.get(5);
        this.dateFormat = new SimpleDateFormat("yyyy MMM dd" + dayLabel
                + " E", Locale.getDefault());
        // Inflating with attachToRoot true adds the layout under this view and returns this view,
        // so the lookups below search the inflated children.
        ViewGroup rootview = (ViewGroup) LayoutInflater
                .from(this.context).inflate(
                        R.layout.color_oui_time_picker, this, true);
        this.hourPicker = ((ColorNumberPicker) rootview
                .findViewById(R.id.hour));
        this.minutePicker = ((ColorNumberPicker) rootview
                .findViewById(R.id.minute));
        this.periodPicker = ((ColorNumberPicker) rootview.findViewById(R.id.period));
        this.amPmPicker = ((ColorNumberPicker) rootview
                .findViewById(R.id.amPm));
        boolean isIs24HourView = false;

        // Only the exact value "24" selects 24-hour mode; a null or any other setting leaves
        // 12-hour mode.
        String timeFormatString = Settings.System.getString(this.context
                .getContentResolver(), Settings.System.TIME_12_24);
        if (timeFormatString != null && timeFormatString.equals("24")) {
            isIs24HourView = true;
        }
        // The columns start at the current time, the hours as the setting says (1 to 12, or 0 to 23).
        int hour = this.selectedCalendar.get(Calendar.HOUR_OF_DAY);
        this.hourPicker.setMinValue(isIs24HourView ? 0 : 1);
        this.hourPicker.setMaxValue(isIs24HourView ? 23 : 12);
        // (hour + 11) % 12 + 1 maps the 0..23 hour of day onto 1..12: hour 0 gives 12, hour 12
        // gives 12, hour 13 gives 1.
        this.hourPicker.setValue(isIs24HourView ? hour : (hour + 11) % 12 + 1);
        this.minutePicker.setMaxValue(59);
        this.minutePicker.setValue(this.selectedCalendar.get(Calendar.MINUTE));
        String language = Locale.getDefault().getLanguage();
        // Both period columns show the strings read above, value 0 AM and 1 PM, at the current half
        // of the day. English shows the AM/PM column, moved after the minutes below; other
        // languages the period column before the hour; 24-hour time neither.
        for (ColorNumberPicker column : new ColorNumberPicker[] {this.periodPicker, this.amPmPicker}) {
            column.setMaxValue(1);
            column.setDisplayedValues(amPmStrings);
            column.setValue(hour < 12 ? 0 : 1);
            // In 12-hour English, the AM/PM column gives true == true and is shown while the
            // period column gives false == true and is hidden; for other languages the period
            // column gives false == false and is shown; 24-hour mode hides both.
            boolean shown = !isIs24HourView && (column == this.amPmPicker) == language.equals("en");
            column.setVisibility(shown ? VISIBLE : GONE);
        }
        if (language.equals("en") && this.amPmPicker != null) {
            // move the AM/PM column to the end for English
            ViewGroup vg = (ViewGroup) this.amPmPicker.getParent();
            // Removing and re-adding makes the column the last child of its parent, so it appears
            // after the minutes.
            vg.removeView(this.amPmPicker);
            vg.addView(amPmPicker);

            if (!isIs24HourView) {
                // The casts require the parent to be a LinearLayout; weight 0 on the hidden period
                // column and 1 on the AM/PM column hands the spare width to the visible one.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) periodPicker
                        .getLayoutParams();
                lp.weight = 0;
                periodPicker.setLayoutParams(lp);
                periodPicker.setAlignPosition(0);
                lp = (LinearLayout.LayoutParams) amPmPicker.getLayoutParams();
                lp.weight = 1.0f;
                amPmPicker.setLayoutParams(lp);
                amPmPicker.setAlignPosition(1);
            }

        }
        // The minute column's flag decides for every column; the hour description carries no
        // prefix, and both period columns share the period prefix.
        if (minutePicker.isAccessibilityEnabled()) {
            String placeholderText = context.getResources().getString(R.string.picker_description);
            if (hourPicker != null) {
                hourPicker.setPickerDescription(placeholderText);
            }
            if (minutePicker != null) {
                minutePicker.setPickerDescription(context.getResources().getString(R.string.minute_prefix) + placeholderText);
            }
            if (periodPicker != null) {
                periodPicker.setPickerDescription(context.getResources().getString(R.string.period_prefix) + placeholderText);
            }
            if (amPmPicker != null) {
                amPmPicker.setPickerDescription(context.getResources().getString(R.string.period_prefix) + placeholderText);
            }
        }
    }

    /**
     * Passing 0 as defStyleAttr applies no default style attribute.
     */
    public ColorTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
