/*
 * Builds ColorStateLists for the enabled, disabled, selected and pressed states. Entries go from
 * most specific to least, because a ColorStateList returns the color of the first state set the
 * view matches. The empty set matches every view, so it must come last.
 */
package com.calvofen.support.util;

import android.content.res.ColorStateList;

public final class ColorStateListFactory
{
  private static final int[] EMPTY_STATE = new int[0];

  public static ColorStateList createTwoStateList(int defaultColor, int disabledColor) {
    int[][] states = new int[2][];
    int[] disabledState = { -android.R.attr.state_enabled };
    states[0] = disabledState;
    states[1] = EMPTY_STATE;
    int[] colors = { disabledColor, defaultColor };
    return new ColorStateList(states, colors);
    }

    public static ColorStateList createFourStateList(int defaultColor, int disabledColor, int selectedColor, int pressedColor)
    {
        int[][] states = new int[4][];
        int[] disabledState = { -android.R.attr.state_enabled };
        states[0] = disabledState;
        // Example: an enabled view that is both selected and pressed gets selectedColor, because
        // entry 1 matches before entry 2. A disabled view gets disabledColor whatever else is set.
        int[] selectedState = { android.R.attr.state_enabled, android.R.attr.state_selected };
        states[1] = selectedState;
        int[] pressedState = { android.R.attr.state_enabled, android.R.attr.state_pressed };
        states[2] = pressedState;
        states[3] = EMPTY_STATE;
        int[] colors = { disabledColor, selectedColor, pressedColor, defaultColor };
        return new ColorStateList(states, colors);
    }
}
