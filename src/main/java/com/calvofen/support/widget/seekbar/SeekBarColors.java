package com.calvofen.support.widget.seekbar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public final class SeekBarColors
{
  static final int accentColor = Color.parseColor("#FF2AD181");
  /**
   * Alpha 12 of 255, about 5% black.
   */
  static final int dimColor = Color.argb(12, 0, 0, 0);
  /**
   * Alpha 76 of 255, about 30% white.
   */
  static final int whiteOverlayColor = Color.argb(76, 255, 255, 255);
  
  /**
   * A null list yields the fallback. Otherwise the color for the view's current drawable state is
   * used, or the fallback when no state matches.
   */
  static int resolveColor(View paramView, ColorStateList paramColorStateList, int paramInt)
  {
    if (paramColorStateList == null) {
      return paramInt;
    }
    return paramColorStateList.getColorForState(paramView.getDrawableState(), paramInt);
  }
  
  static int resolveDefaultColor(View paramView, ColorStateList paramColorStateList)
  {
    return resolveColor(paramView, paramColorStateList, dimColor);
  }
  
  static boolean isTouchInside(MotionEvent paramMotionEvent, View paramView)
  {
    float x = paramMotionEvent.getX();
    float y = paramMotionEvent.getY();
    // Horizontal bounds exclude padding, while vertical bounds use the full height. Edges count as
    // inside.
    return (x >= paramView.getPaddingLeft()) && (x <= paramView.getWidth() - paramView.getPaddingRight()) && (y >= 0.0F) && (y <= paramView.getHeight());
  }
}
