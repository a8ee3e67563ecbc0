/*
 * Exposes a ColorSeekBar to accessibility services as one virtual view, id 0, that covers the
 * bar's whole width and height. ExploreByTouchHelper hit-tests hover points through
 * getVirtualViewAt, lists ids through getVisibleVirtualViews, and fills the node and its events
 * from the bar's progress and max fields. Scroll actions are added to the host node according to
 * where progress sits. Performing any action only sends a selected event.
 */
package com.calvofen.support.widget.seekbar;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

final class ColorSeekBarAccessHelper
  extends ExploreByTouchHelper
{
  final ColorSeekBar seekBar;
  /**
   * Reused by every node population; all four edges are rewritten each time, so no stale bounds
   * carry over.
   */
  private Rect tempRect = new Rect();
  
  public ColorSeekBarAccessHelper(ColorSeekBar bar, View host)
  {
    super(host);
    seekBar = bar;
  }
  
  protected final int getVirtualViewAt(float x, float y)
  {
    // All four edges are inclusive, so a point exactly at (getWidth(), getHeight()) still maps to
    // id 0. Anything outside returns -1, which ExploreByTouchHelper treats as the host view
    // itself.
    if ((x >= 0.0F) && (x <= seekBar.getWidth()) && (y >= 0.0F) && (y <= seekBar.getHeight())) {
      return 0;
    }
    return -1;
  }
  
  protected final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node)
  {
    // virtualViewId is ignored because there is only one item. The description is the bare
    // progress number as text, so progress 42 is read as "42".
    node.setContentDescription("" + seekBar.progress);
    node.setClassName(ColorSeekBar.class.getName());
    tempRect.top = 0;
    tempRect.left = 0;
    tempRect.right = seekBar.getWidth();
    tempRect.bottom = seekBar.getHeight();
    node.setBoundsInParent(tempRect);
  }
  
  protected final void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event)
  {
    // Item count is max and index is progress, so with max 100 and progress 30 a service can
    // report position 30 of 100.
    event.getText().add(getClass().getSimpleName());
    event.setItemCount(seekBar.max);
    event.setCurrentItemIndex(seekBar.progress);
  }
  
  protected final void getVisibleVirtualViews(List<Integer> virtualViewIds)
  {
    // The loop body runs once, with i equal to 0, adding only id 0.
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
    if (seekBar.isEnabled())
    {
      // Scroll backward is added only above progress 0, and scroll forward only below max. A disabled bar offers
      // neither.
      int progress = seekBar.getProgress();
      if (progress > 0) {
        node.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
      }
      if (progress < seekBar.getMax()) {
        node.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
      }
    }
  }
  
 protected final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments)
  {
    sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED);
    return false;
  }
  
  public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(host, event);
  }
}
