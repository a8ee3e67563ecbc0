package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityManager;
import android.widget.NumberPicker;

/**
 * One wheel column of the library's time pickers: the framework's NumberPicker with the calls the
 * pickers make.
 */
public class ColorNumberPicker extends NumberPicker {
    public ColorNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the column as a wheel: its value is picked by scrolling, not typed.
     */
    public void initialize() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 0 keeps the column's content centred in the width it gets; 1 puts it at the start.
     */
    public void setAlignPosition(int alignPosition) {
        setGravity(alignPosition == 1 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    public boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * What an accessibility service reads for the column.
     */
    public void setPickerDescription(String description) {
        setContentDescription(description);
    }
}
