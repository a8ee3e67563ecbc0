/*
 * Robolectric tests that inflate the library's time pickers and keyboard view through the
 * LibraryLayout helpers, then check their wheels, visibility, layout positions and input handling.
 * The time pickers are seeded through onRestoreInstanceState with a SavedState of hour 19, minute
 * 5. They are read back both through their column wheels and through onSaveInstanceState. A user
 * turning a wheel is imitated by pulling the value-change listener out of the Robolectric shadow
 * and calling it directly. The keyboard test hosts its view in a real activity so that layout runs
 * and positions can be compared.
 */
package com.calvofen.support.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static color.support.v7.LibraryLayout.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The "en" qualifier pins an English locale, which the assertions on the "AM"/"PM" labels and on
 * the AM/PM wheel coming last depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class InputControlsTest {
    private static String shown(ColorNumberPicker column) {
        // Indexes the wheel's displayed-values array by its current value, so it only works on
        // wheels that have displayed values covering that value.
        return column.getDisplayedValues()[column.getValue()];
    }

    private static int savedHour(OppoTimePicker picker) {
        // Gives the picker's own 24-hour hour, independent of what the wheels show; for example, 7
        // PM is saved as 19.
        return ((OppoTimePicker.SavedState) picker.onSaveInstanceState()).getHour();
    }

    @Test
    public void oppoTimePickerSetsReportsAndSwitchesTheHalfOfTheDay() throws Exception {
        OppoTimePicker picker = inflate(context(), OppoTimePicker.class.getName());
        // Restoring hour 19 and minute 5 in 12-hour mode should show 7 on the hour wheel (19 − 12)
        // and PM on the AM/PM wheel.
        picker.onRestoreInstanceState(new OppoTimePicker.SavedState(View.BaseSavedState.EMPTY_STATE, 19, 5));
        ColorNumberPicker hour = picker.findViewById(R.id.hour);
        ColorNumberPicker amPm = picker.findViewById(R.id.amPm);
        assertEquals(7, hour.getValue());
        assertEquals(5, ((ColorNumberPicker) picker.findViewById(R.id.minute)).getValue());
        assertEquals("PM", shown(amPm));
        assertEquals(19, savedHour(picker));
        // The AM/PM wheel lines up with the hour wheel.
        layout(picker, 600, 400);
        // The AM/PM wheel sits inside its own parent, so its top is its parent's top plus its own
        // before it is compared with the hour wheel's top.
        assertEquals(hour.getTop(), ((View) amPm.getParent()).getTop() + amPm.getTop());

        // The user turns the AM/PM wheel to AM, then the hour wheel from 7 on past 11 to 12.
        ((ShadowNumberPicker) Shadow.extract(amPm)).getOnValueChangeListener().onValueChange(amPm, 1, 0);
        // Reporting the AM/PM wheel moving from 1 to 0 turns the half to AM and drops the saved
        // hour from 19 to 7, taking 12 off.
        assertEquals("AM", shown(amPm));
        assertEquals(7, savedHour(picker));
        // The value is set first and the listener is then fired by hand, as a scroll would do.
        // Going from 11 to 12 crosses into the other half: 7 AM becomes 12 PM, which is saved as
        // hour 12.
        hour.setValue(12);
        ((ShadowNumberPicker) Shadow.extract(hour)).getOnValueChangeListener().onValueChange(hour, 11, 12);
        assertEquals("PM", shown(amPm));
        assertEquals(12, savedHour(picker));
    }

    @Test
    public void timePickersFollowThe24HourSetting() throws Exception {
        Context context = context();
        // The system 12/24 setting is written before inflating, so the pickers built afterwards
        // see the 24-hour choice.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        OppoTimePicker picker = inflate(context, OppoTimePicker.class.getName());
        picker.onRestoreInstanceState(new OppoTimePicker.SavedState(View.BaseSavedState.EMPTY_STATE, 19, 5));
        ColorNumberPicker hour = picker.findViewById(R.id.hour);
        // In 24-hour mode the hour wheel runs to 23 and shows 19 as is, with no AM/PM wheel.
        assertEquals(23, hour.getMaxValue());
        assertEquals(19, hour.getValue());
        assertEquals(View.GONE, picker.findViewById(R.id.amPm).getVisibility());

        // ColorTimePicker follows the same setting and also hides its period column.
        ColorTimePicker columns = inflate(context, ColorTimePicker.class.getName());
        assertEquals(23, ((ColorNumberPicker) columns.findViewById(R.id.hour)).getMaxValue());
        assertEquals(View.GONE, columns.findViewById(R.id.amPm).getVisibility());
        assertEquals(View.GONE, columns.findViewById(R.id.period).getVisibility());
    }

    @Test
    public void colorTimePickerStartsAtTheTimeWithAmPmLastIn12HourEnglish() throws Exception {
        // The clock is read both before and after inflation, so each check passes if either
        // reading matches, even when an hour or minute boundary is crossed during inflation.
        Calendar before = Calendar.getInstance();
        ColorTimePicker picker = inflate(context(), ColorTimePicker.class.getName());
        Calendar after = Calendar.getInstance();
        ColorNumberPicker hour = picker.findViewById(R.id.hour);
        ColorNumberPicker minute = picker.findViewById(R.id.minute);
        ColorNumberPicker amPm = picker.findViewById(R.id.amPm);
        assertEquals(12, hour.getMaxValue());
        // Calendar.HOUR runs 0–11 while the wheel tops out at 12, so the value is taken mod 12; a
        // wheel showing 12 gives 12 % 12 = 0, which matches HOUR 0.
        assertTrue(hour.getValue() % 12 == before.get(Calendar.HOUR) || hour.getValue() % 12 == after.get(Calendar.HOUR));
        assertEquals(59, minute.getMaxValue());
        assertTrue(minute.getValue() == before.get(Calendar.MINUTE) || minute.getValue() == after.get(Calendar.MINUTE));
        // Calendar.AM_PM is 0 for AM and 1 for PM.
        assertTrue(shown(amPm).equals(before.get(Calendar.AM_PM) == 0 ? "AM" : "PM") || shown(amPm).equals(after.get(Calendar.AM_PM) == 0 ? "AM" : "PM"));
        ViewGroup columns = (ViewGroup) amPm.getParent();
        // In 12-hour English the AM/PM wheel is the last child in its row and takes a weight of 1.
        assertEquals(amPm, columns.getChildAt(columns.getChildCount() - 1));
        assertEquals(1f, ((LinearLayout.LayoutParams) amPm.getLayoutParams()).weight, 0f);
        assertEquals(View.GONE, picker.findViewById(R.id.period).getVisibility());

        // Dragged up, the minute wheel moves on.
        layout(picker, 600, 600);
        int was = minute.getValue();
        float x = minute.getWidth() / 2f;
        float y = minute.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // One gesture with a single down time: down at the centre, then ten moves 100 ms apart,
        // each 10 px higher, ending 100 px up at 1100 ms before the up.
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            minute.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, x, y - 100, 0));
        // Only a change of value is checked, not its direction or size.
        assertNotEquals(was, minute.getValue());
    }

    @Test
    public void keyboardViewShowsItsFunctionRowAboveTheKeys() throws Exception {
        // A set-up activity lets setContentView attach the keyboard to a window, where layout runs
        // once the looper idles.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The library theme wraps the activity so that the keyboard's themed attributes resolve.
        Context context = new ContextThemeWrapper(activity, R.style.Theme_ColorSupport);
        // The hint text is passed as an inflation attribute and is read back from the hint view
        // further down.
        ColorKeyboardView keyboard = inflate(context, ColorKeyboardView.class.getName(), R.attr.hintText, "Enter PIN");
        SecurityKeyboardView keys = keyboard.findViewById(R.id.security_keyboard_view);
        keys.setKeyboard(new Keyboard(context, R.xml.pin_keys));
        List<Integer> heard = new ArrayList<>();
        // Only onKey records anything: each primary code reported is appended to the list.
        keys.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            public void onKey(int primaryCode, int[] keyCodes) { heard.add(primaryCode); }
            public void onPress(int primaryCode) {}
            public void onRelease(int primaryCode) {}
            public void onText(CharSequence text) {}
            public void swipeLeft() {}
            public void swipeRight() {}
            public void swipeDown() {}
            public void swipeUp() {}
        });
        activity.setContentView(keyboard);
        ShadowLooper.idleMainLooper();
        View row = keyboard.findViewById(R.id.keyboard_function_row);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The keys span the width under the row, and the middle one hears a tap.
        assertEquals(keyboard.getWidth(), keys.getWidth());
        // The key area starts exactly where the function row ends and spans the keyboard's full
        // width.
        assertEquals(row.getBottom(), keys.getTop());
        tap(keys);
        // The tapped key reports the character code of '2', which is 50.
        assertEquals(List.of((int) '2'), heard);
        assertEquals("Enter PIN", ((TextView) keyboard.findViewById(R.id.keyboard_hint)).getText().toString());
        AccessibilityNodeInfo node = keyboard.findViewById(R.id.keyboard_right_button).createAccessibilityNodeInfo();
        assertEquals("Delete", node.getContentDescription().toString());
        // The exact class is checked, so a subclass would fail.
        assertEquals(SecurityKeyboardView.class, keyboard.findViewById(R.id.security_keyboard_view).getClass());

        // Turning the function row off through the showFunctionRow attribute hides it; no activity
        // or layout is needed to check its visibility.
        ColorKeyboardView plain = inflate(context(), ColorKeyboardView.class.getName(), R.attr.showFunctionRow, "false");
        assertEquals(View.GONE, plain.findViewById(R.id.keyboard_function_row).getVisibility());
    }
}
