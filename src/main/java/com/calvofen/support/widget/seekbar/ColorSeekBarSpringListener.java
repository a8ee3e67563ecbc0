package com.calvofen.support.widget.seekbar;

final class ColorSeekBarSpringListener
        implements com.facebook.rebound.n {
    final ColorSeekBar seekBar;

    ColorSeekBarSpringListener(ColorSeekBar paramColorSeekBar) {
        seekBar = paramColorSeekBar;
    }

    /**
     * Redraws only when springPosition differs from the spring's d(). The stored value comes from
     * c(), narrowed to float.
     */
    public final void a(com.facebook.rebound.j paramSpring) {
        if (seekBar.springPosition != paramSpring.d()) {
            seekBar.springPosition = ((float) paramSpring.c());
            seekBar.invalidate();
        }
    }
}
