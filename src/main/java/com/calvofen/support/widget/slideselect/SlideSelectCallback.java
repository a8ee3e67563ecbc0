package com.calvofen.support.widget.slideselect;

/**
 * Told of the entry chosen in a ColorSlideSelectView.
 */
public interface SlideSelectCallback
{
  void onSelected(String item);
}
