/*
 * Puts the keyboard's leftDescription on the host's accessibility node as its content description,
 * after the framework has filled in the rest of the node. description() is the hook the
 * right-button subclass overrides, so both buttons share this node setup.
 */
package com.calvofen.support.widget;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Reads the keyboard's left function button by its description.
 */
class LeftAccessibilityDelegate extends View.AccessibilityDelegate {
    final ColorKeyboardView keyboardView;

    LeftAccessibilityDelegate(ColorKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    String description() {
        return keyboardView.leftDescription;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setContentDescription(description());
    }
}
