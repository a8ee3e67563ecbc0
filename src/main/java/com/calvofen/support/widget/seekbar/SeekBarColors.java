/*
 * Holds the seek bars' shared colors: a fixed accent, a faint translucent black and a translucent
 * white overlay. It also provides a lookup of a color for a view's current drawable state and a
 * touch test that respects horizontal padding.
 */
package com.calvofen.support.widget.seekbar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public final class SeekBarColors
{
  static final int accentColor = Color.parseColor("#FF2AD181");
  static final int dimColor = Color.argb(12, 0, 0, 0);
  static final int whiteOverlayColor = Color.argb(76, 255, 255, 255);
  
  static int resolveColor(View view, ColorStateList colors, int defaultColor)
  {
    // A null list gives defaultColor. Otherwise the color for the view's drawable state is used,
    // and defaultColor only when no state matches.
    if (colors == null) {
      return defaultColor;
    }
    return colors.getColorForState(view.getDrawableState(), defaultColor);
  }
  
  static int resolveDefaultColor(View view, ColorStateList colors)
  {
    return resolveColor(view, colors, dimColor);
  }
  
  static boolean isTouchInside(MotionEvent event, View view)
  {
    float x = event.getX();
    float y = event.getY();
    // Horizontally, padding is excluded; vertically, the full height counts. All edges are
    // inclusive, so width 300 with padding 16 accepts x from 16 to 284.
    return (x >= view.getPaddingLeft()) && (x <= view.getWidth() - view.getPaddingRight()) && (y >= 0.0F) && (y <= view.getHeight());
  }
}
