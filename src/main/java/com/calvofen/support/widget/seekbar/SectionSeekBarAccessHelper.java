package com.calvofen.support.widget.seekbar;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/**
 * Accessibility helper that exposes a ColorSectionSeekBar as one virtual item with id 0. It
 * reports sections, not raw progress.
 */
final class SectionSeekBarAccessHelper
  extends ExploreByTouchHelper
{
  final ColorSectionSeekBar seekBar;
  private Rect tempRect = new Rect();
  
  public SectionSeekBarAccessHelper(ColorSectionSeekBar paramColorSectionSeekBar, View paramView)
  {
    super(paramView);
    seekBar = paramColorSectionSeekBar;
  }
  
  /**
   * Points inside the bar's bounds, edges included, map to id 0. Any other point returns -1.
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
    // The text is the current section number, not a progress value.
    paramInfo.setContentDescription("" + seekBar.currentSection);
    paramInfo.setClassName(ColorSectionSeekBar.class.getName());
    // One shared Rect is reused, so no allocation happens per call. The bounds always cover the
    // whole bar.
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
    // The item count is sectionCount and the current index is currentSection.
    paramAccessibilityEvent.setItemCount(seekBar.sectionCount);
    paramAccessibilityEvent.setCurrentItemIndex(seekBar.currentSection);
  }
  
  protected final void getVisibleVirtualViews(List<Integer> paramList)
  {
    // The loop runs exactly once, so the list only ever holds id 0.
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
    // Only an enabled bar offers actions.
    if (seekBar.isEnabled())
    {
      // Both limits use thumbWidth minus thumbPadding. 8192 is added only when the thumb is right
      // of the left limit, and 4096 only when it is left of the right limit.
      if (seekBar.thumbX > seekBar.getPaddingLeft() + seekBar.thumbWidth - seekBar.thumbPadding) {
        paramInfo.addAction(8192);
      }
      if (seekBar.thumbX < seekBar.getWidth() - seekBar.getPaddingRight() - (seekBar.thumbWidth - seekBar.thumbPadding)) {
        paramInfo.addAction(4096);
      }
    }
  }
  
  protected final boolean onPerformActionForVirtualView(int paramInt1, int paramInt2, Bundle paramBundle)
  {
    // Always returns false after sending event type 4 for the item.
    sendEventForVirtualView(paramInt1, 4);
    return false;
  }
  
  public final void onInitializeAccessibilityEvent(View paramView, AccessibilityEvent paramAccessibilityEvent)
  {
    super.onInitializeAccessibilityEvent(paramView, paramAccessibilityEvent);
  }
}
