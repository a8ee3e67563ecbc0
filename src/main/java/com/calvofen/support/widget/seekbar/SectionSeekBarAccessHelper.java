/*
 * Exposes a ColorSectionSeekBar to accessibility services as a single virtual view, id 0, over the
 * full bar. The node description and event items come from currentSection and sectionCount. Unlike
 * the plain bar, the scroll actions depend on the thumb's pixel position, thumbX, measured against
 * limits inset by padding and thumb size. Performing an action only emits a selected event.
 */
package com.calvofen.support.widget.seekbar;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

final class SectionSeekBarAccessHelper
  extends ExploreByTouchHelper
{
  final ColorSectionSeekBar seekBar;
  /**
   * Shared scratch rectangle; each population sets all four edges before use.
   */
  private Rect tempRect = new Rect();
  
  public SectionSeekBarAccessHelper(ColorSectionSeekBar bar, View host)
  {
    super(host);
    seekBar = bar;
  }
  
  protected final int getVirtualViewAt(float x, float y)
  {
    // Edges are inclusive. A miss returns -1, which ExploreByTouchHelper treats as the host view.
    if ((x >= 0.0F) && (x <= seekBar.getWidth()) && (y >= 0.0F) && (y <= seekBar.getHeight())) {
      return 0;
    }
    return -1;
  }
  
  protected final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node)
  {
    // The section index is spoken as plain digits, whatever virtualViewId is passed.
    node.setContentDescription("" + seekBar.currentSection);
    node.setClassName(ColorSectionSeekBar.class.getName());
    tempRect.top = 0;
    tempRect.left = 0;
    tempRect.right = seekBar.getWidth();
    tempRect.bottom = seekBar.getHeight();
    node.setBoundsInParent(tempRect);
  }
  
  protected final void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event)
  {
    event.getText().add(getClass().getSimpleName());
    // With 5 sections and currentSection 2, the event reports item 2 of 5.
    event.setItemCount(seekBar.sectionCount);
    event.setCurrentItemIndex(seekBar.currentSection);
  }
  
  protected final void getVisibleVirtualViews(List<Integer> virtualViewIds)
  {
    // Runs exactly once, adding id 0 as the only visible virtual view.
    int i = 0;
    while (i <= 0)
    {
      virtualViewIds.add(Integer.valueOf(0));
      i += 1;
    }
  }
  
  public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat node)
  {
    super.onInitializeAccessibilityNodeInfo(host, node);
    // For example, with width 400, both paddings 20, thumbWidth 30 and thumbPadding 10, backward
    // needs thumbX > 40 and forward needs thumbX < 360.
    if (seekBar.isEnabled())
    {
      // Both limits use thumbWidth minus thumbPadding. Scroll backward is added only when the thumb is right
      // of the left limit, and scroll forward only when it is left of the right limit.
      if (seekBar.thumbX > seekBar.getPaddingLeft() + seekBar.thumbWidth - seekBar.thumbPadding) {
        node.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
      }
      if (seekBar.thumbX < seekBar.getWidth() - seekBar.getPaddingRight() - (seekBar.thumbWidth - seekBar.thumbPadding)) {
        node.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
      }
    }
  }
  
  protected final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments)
  {
    // Always returns false after sending a selected event for the item.
    sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED);
    return false;
  }
  
  public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(host, event);
  }
}
