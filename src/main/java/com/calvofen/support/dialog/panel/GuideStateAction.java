package com.calvofen.support.dialog.panel;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Accessibility command that, when performed, calls setState on ColorGuideBehavior with its fixed
 * state and always reports success.
 */
final class GuideStateAction implements AccessibilityViewCommand {
    final ColorGuideBehavior behavior;
    final int state;

    GuideStateAction(ColorGuideBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        this.behavior.setState(this.state);
        return true;
    }
}
