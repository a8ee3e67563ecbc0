package com.calvofen.support.widget;

/**
 * Reads the keyboard's right function button by its description, as the left one is read.
 */
final class RightAccessibilityDelegate extends LeftAccessibilityDelegate {
    RightAccessibilityDelegate(ColorKeyboardView keyboardView) {
        super(keyboardView);
    }

    @Override
    String description() {
        return keyboardView.rightDescription;
    }
}
