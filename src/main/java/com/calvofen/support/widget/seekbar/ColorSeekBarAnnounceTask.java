/*
 * Speaks the bar's current progress as plain digits, and only on API 16 or newer, where
 * announceForAccessibility exists.
 */
package com.calvofen.support.widget.seekbar;

import android.os.Build;

final class ColorSeekBarAnnounceTask
  implements Runnable
{
  ColorSeekBar seekBar;
  
  public final void run()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      seekBar.announceForAccessibility("" + seekBar.progress);
    }
  }
}
