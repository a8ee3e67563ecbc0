/*
 * Image button that keeps a checked flag and exposes it through Checkable. setChecked and toggle
 * change the flag, refresh the drawable state and send an accessibility event.
 * onCreateDrawableState then adds state_checked, so state-list drawables can show a checked look.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

public class ColorCheckImageButton extends AppCompatImageButton implements Checkable{
    private boolean checked;

    /**
     * used for checkable view.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    /**
     * There is no single-argument constructor, so creating one from code needs an AttributeSet
     * argument.
     */
    public ColorCheckImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public ColorCheckImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes state and sends the event, so repeated calls with the same
        // value do nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (checked) {
            // Reserving CHECKED_STATE_SET.length extra slots gives mergeDrawableStates room to
            // append state_checked.
            drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
}
