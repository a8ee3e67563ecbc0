/*
 * Receives the child index chosen in a ColorSelectListView, or -10 when a gesture ends without a
 * choice.
 */
package com.calvofen.support.widget.slideselect;

public abstract interface SlideSelectListener
{
  public abstract void onItemSelected(int position);
}
