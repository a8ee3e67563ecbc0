package com.calvofen.support.widget.seekbar;

import android.animation.ValueAnimator;

final class ColorSeekBarCollapseListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ColorSeekBar seekBar;
  
  ColorSeekBarCollapseListener(ColorSeekBar paramColorSeekBar)
  {
    seekBar = paramColorSeekBar;
  }
  
  public final void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    // Fraction 0 gives the expanded size and fraction 1 gives startHeight and startWidth.
    // thumbRadius is left unchanged.
    float f = paramValueAnimator.getAnimatedFraction();
    ColorSeekBar localColorSeekBar = seekBar;
    float f1 = seekBar.startHeight;
    float f2 = seekBar.baseHeight;
    float f3 = seekBar.startHeight;
    // baseHeight 12 and startHeight 12 at fraction 0.5 give 12 + (17.004 - 12) * 0.5 = 14.502.
    localColorSeekBar.thumbHeight = (f1 + (f2 * 1.417F - f3) * (1.0F - f));
    seekBar.thumbWidth = (seekBar.startWidth + (1.0F - f) * (seekBar.baseWidth * 1.722F - seekBar.startWidth));
    seekBar.invalidate();
  }
}
