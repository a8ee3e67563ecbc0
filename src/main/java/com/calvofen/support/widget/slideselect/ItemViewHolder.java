/*
 * Caches one row's label TextView for SlideSelectAdapter. The constructor that takes a byte simply
 * delegates to the private one.
 */
package com.calvofen.support.widget.slideselect;

import android.widget.TextView;

final class ItemViewHolder
{
  TextView label;
  
  final SlideSelectAdapter owner;
  
  private ItemViewHolder(SlideSelectAdapter adapter) {
      owner = adapter;
  }
  
  ItemViewHolder(SlideSelectAdapter adapter, byte unused) {
    this(adapter);
  }
}
