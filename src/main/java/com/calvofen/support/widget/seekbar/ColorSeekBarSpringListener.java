package com.calvofen.support.widget.seekbar;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

final class ColorSeekBarSpringListener
        extends SimpleSpringListener {
    final ColorSeekBar seekBar;

    ColorSeekBarSpringListener(ColorSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Redraws only when springPosition differs from the spring's end value. The stored value is
     * its current value, narrowed to float.
     */
    @Override
    public final void onSpringUpdate(Spring spring) {
        if (seekBar.springPosition != spring.getEndValue()) {
            seekBar.springPosition = ((float) spring.getCurrentValue());
            seekBar.invalidate();
        }
    }
}
