/*
 * Accessibility command that, when performed, asks ColorBottomSheetBehavior through setState to
 * move to the state fixed at construction, and always reports the action handled.
 */
package com.calvofen.support.dialog.panel;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

final class BottomSheetStateAction implements AccessibilityViewCommand {
    final ColorBottomSheetBehavior behavior;
    final int state;

    BottomSheetStateAction(ColorBottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        this.behavior.setState(this.state);
        return true;
    }
}
