/*
 * Drives the thumb's press growth. On each frame it stores the animator's value as expandProgress,
 * grows radius, height and width linearly with the fraction, and then redraws.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.ValueAnimator;

final class ColorSeekBarExpandListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ColorSeekBar seekBar;
  
  ColorSeekBarExpandListener(ColorSeekBar seekBar)
  {
    this.seekBar = seekBar;
  }
  
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    seekBar.expandProgress = ((Float)animator.getAnimatedValue()).floatValue();
    float f = animator.getAnimatedFraction();
    // Each dimension moves from its base value at fraction 0 to base times a factor at 1: radius ×
    // 2.667, height × 1.417, width × 1.722. With baseRadius 6 and fraction 0.5, the radius is 6 +
    // 10.0 × 0.5 = 11.0.
    seekBar.thumbRadius = (seekBar.baseRadius + (seekBar.baseRadius * 2.667F - seekBar.baseRadius) * f);
    seekBar.thumbHeight = (seekBar.baseHeight + (seekBar.baseHeight * 1.417F - seekBar.baseHeight) * f);
    seekBar.thumbWidth = (seekBar.baseWidth + f * (seekBar.baseWidth * 1.722F - seekBar.baseWidth));
    seekBar.invalidate();
  }
}
