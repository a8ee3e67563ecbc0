package com.calvofen.support.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keys of ColorKeyboardView: the framework's KeyboardView, kept from showing what is typed.
 */
public class SecurityKeyboardView extends KeyboardView {
    public SecurityKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A secure keyboard pops up no preview of the key pressed.
     */
    public void initialize() {
        setPreviewEnabled(false);
    }

    /**
     * Redraws the keys after the parent has changed the padding they are laid out in.
     */
    public void updateLayout() {
        invalidateAllKeys();
    }
}
