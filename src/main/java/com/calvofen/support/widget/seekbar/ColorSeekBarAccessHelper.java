package com.calvofen.support.widget.seekbar;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/**
 * Accessibility helper that exposes a ColorSeekBar as one virtual item with id 0. The item's text
 * is the progress value.
 */
final class ColorSeekBarAccessHelper
  extends ExploreByTouchHelper
{
  final ColorSeekBar seekBar;
  private Rect tempRect = new Rect();
  
  public ColorSeekBarAccessHelper(ColorSeekBar paramColorSeekBar, View paramView)
  {
    super(paramView);
    seekBar = paramColorSeekBar;
  }
  
  /**
   * Points inside the bar, edges included, map to id 0. Any other point returns -1.
   */
  protected final int getVirtualViewAt(float paramFloat1, float paramFloat2)
  {
    if ((paramFloat1 >= 0.0F) && (paramFloat1 <= seekBar.getWidth()) && (paramFloat2 >= 0.0F) && (paramFloat2 <= seekBar.getHeight())) {
      return 0;
    }
    return -1;
  }
  
  protected final void onPopulateNodeForVirtualView(int paramInt, AccessibilityNodeInfoCompat paramInfo)
  {
    paramInfo.setContentDescription("" + seekBar.progress);
    paramInfo.setClassName(ColorSeekBar.class.getName());
    // One shared Rect avoids an allocation per call. The bounds always span the whole bar.
    Rect localRect = tempRect;
    localRect.top = 0;
    localRect.left = 0;
    localRect.right = seekBar.getWidth();
    localRect.bottom = seekBar.getHeight();
    paramInfo.setBoundsInParent(localRect);
  }
  
  protected final void onPopulateEventForVirtualView(int paramInt, AccessibilityEvent paramAccessibilityEvent)
  {
    String str = getClass().getSimpleName();
    paramAccessibilityEvent.getText().add(str);
    // The item count is max and the current index is progress.
    paramAccessibilityEvent.setItemCount(seekBar.max);
    paramAccessibilityEvent.setCurrentItemIndex(seekBar.progress);
  }
  
  protected final void getVisibleVirtualViews(List<Integer> paramList)
  {
    // The loop runs exactly once, so only id 0 is listed.
    int i = 0;
    while (i <= 0)
    {
      paramList.add(Integer.valueOf(0));
      i += 1;
    }
  }
  
  public final void onInitializeAccessibilityNodeInfo(View paramView, AccessibilityNodeInfoCompat paramInfo)
  {
    super.onInitializeAccessibilityNodeInfo(paramView, paramInfo);
    if (seekBar.isEnabled())
    {
      // 8192 is added only above progress 0, and 4096 only below max. A disabled bar offers
      // neither.
      int i = seekBar.getProgress();
      if (i > 0) {
        paramInfo.addAction(8192);
      }
      if (i < seekBar.getMax()) {
        paramInfo.addAction(4096);
      }
    }
  }
  
 protected final boolean onPerformActionForVirtualView(int paramInt1, int paramInt2, Bundle paramBundle)
  {
    // Always returns false.
    sendEventForVirtualView(paramInt1, 4);
    return false;
  }
  
  public final void onInitializeAccessibilityEvent(View paramView, AccessibilityEvent paramAccessibilityEvent)
  {
    super.onInitializeAccessibilityEvent(paramView, paramAccessibilityEvent);
  }
}
