/*
 * Shrinks the thumb from its expanded size back to startHeight and startWidth as the animation
 * runs, redrawing the bar on every frame.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.ValueAnimator;

final class ColorSeekBarCollapseListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ColorSeekBar seekBar;
  
  ColorSeekBarCollapseListener(ColorSeekBar seekBar)
  {
    this.seekBar = seekBar;
  }
  
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    float f = animator.getAnimatedFraction();
    // At fraction 0 the height is baseHeight × 1.417, and at fraction 1 it is startHeight. With
    // base and start both 12, it moves from about 17.0 down to 12.
    seekBar.thumbHeight = (seekBar.startHeight + (seekBar.baseHeight * 1.417F - seekBar.startHeight) * (1.0F - f));
    seekBar.thumbWidth = (seekBar.startWidth + (1.0F - f) * (seekBar.baseWidth * 1.722F - seekBar.startWidth));
    seekBar.invalidate();
  }
}
