/*
 * Copies each animated color into the bar's animatedColor. It does not call invalidate, so the new
 * color shows on the bar's next redraw.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.ValueAnimator;

final class ColorSeekBarColorListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ColorSeekBar seekBar;
  
  ColorSeekBarColorListener(ColorSeekBar seekBar)
  {
    this.seekBar = seekBar;
  }
  
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    seekBar.animatedColor = ((Integer)animator.getAnimatedValue()).intValue();
  }
}
