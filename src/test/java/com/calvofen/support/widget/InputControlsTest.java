package com.calvofen.support.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class InputControlsTest {
    private static String shown(ColorNumberPicker column) {
        return column.getDisplayedValues()[column.getValue()];
    }

    private static int savedHour(OppoTimePicker picker) {
        return ((OppoTimePicker.SavedState) picker.onSaveInstanceState()).getHour();
    }

    @Test
    public void oppoTimePickerSetsReportsAndSwitchesTheHalfOfTheDay() throws Exception {
        OppoTimePicker picker = inflate(context(), OppoTimePicker.class.getName());
        picker.onRestoreInstanceState(new OppoTimePicker.SavedState(View.BaseSavedState.EMPTY_STATE, 19, 5));
        ColorNumberPicker hour = picker.findViewById(R.id.hour);
        ColorNumberPicker amPm = picker.findViewById(R.id.amPm);
        assertEquals(7, hour.getValue());
        assertEquals(5, ((ColorNumberPicker) picker.findViewById(R.id.minute)).getValue());
        assertEquals("PM", shown(amPm));
        assertEquals(19, savedHour(picker));

        // The user turns the AM/PM wheel to AM, then the hour wheel from 7 on past 11 to 12.
        ((ShadowNumberPicker) Shadow.extract(amPm)).getOnValueChangeListener().onValueChange(amPm, 1, 0);
        assertEquals("AM", shown(amPm));
        assertEquals(7, savedHour(picker));
        hour.setValue(12);
        ((ShadowNumberPicker) Shadow.extract(hour)).getOnValueChangeListener().onValueChange(hour, 11, 12);
        assertEquals("PM", shown(amPm));
        assertEquals(12, savedHour(picker));
    }

    @Test
    public void oppoTimePickerFollowsThe24HourSetting() throws Exception {
        Context context = context();
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        OppoTimePicker picker = inflate(context, OppoTimePicker.class.getName());
        picker.onRestoreInstanceState(new OppoTimePicker.SavedState(View.BaseSavedState.EMPTY_STATE, 19, 5));
        ColorNumberPicker hour = picker.findViewById(R.id.hour);
        assertEquals(23, hour.getMaxValue());
        assertEquals(19, hour.getValue());
        assertEquals(View.GONE, picker.findViewById(R.id.amPm).getVisibility());
    }

    @Test
    public void colorTimePickerPutsAmPmLastIn12HourEnglish() throws Exception {
        ColorTimePicker picker = inflate(context(), ColorTimePicker.class.getName());
        ColorNumberPicker amPm = picker.findViewById(R.id.amPm);
        ViewGroup columns = (ViewGroup) amPm.getParent();
        assertEquals(amPm, columns.getChildAt(columns.getChildCount() - 1));
        assertEquals(1f, ((LinearLayout.LayoutParams) amPm.getLayoutParams()).weight, 0f);
        assertEquals("AM", shown(amPm));
    }

    @Test
    public void keyboardViewShowsItsFunctionRow() throws Exception {
        ColorKeyboardView keyboard = inflate(context(), ColorKeyboardView.class.getName(), R.attr.hintText, "Enter PIN");
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.keyboard_function_row).getVisibility());
        assertEquals("Enter PIN", ((TextView) keyboard.findViewById(R.id.keyboard_hint)).getText().toString());
        AccessibilityNodeInfo node = keyboard.findViewById(R.id.keyboard_right_button).createAccessibilityNodeInfo();
        assertEquals("Delete", node.getContentDescription().toString());
        assertEquals(SecurityKeyboardView.class, keyboard.findViewById(R.id.security_keyboard_view).getClass());

        ColorKeyboardView plain = inflate(context(), ColorKeyboardView.class.getName(), R.attr.showFunctionRow, "false");
        assertEquals(View.GONE, plain.findViewById(R.id.keyboard_function_row).getVisibility());
    }
}
