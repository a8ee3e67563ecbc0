/*
 * Lets the user slide a finger across the rows to pick one. The row under the finger is
 * highlighted, each change of row gives haptic feedback, and the choice goes to a
 * SlideSelectListener on release. Rows are hit-tested in screen coordinates against raw event
 * positions. In the first gesture (touchState 0), a choice is committed only if the finger reached
 * a different row. After a release, touchState is 2, and later gestures highlight on down and
 * commit on every release. setSelectListener must be called before any release arrives.
 */
package com.calvofen.support.widget.slideselect;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import color.support.v7.res.Colors;

public class ColorSelectListView
  extends ListView
{
  private double hapticDistance = 12.0D;
  private int highlightColor;
  /**
   * Becomes true once the first gesture reaches a row other than selectedPosition; while false, a
   * release reports -10.
   */
  private boolean hasMoved;
  /**
   * This is a child index, not an adapter position. It starts at 0, so in the first gesture the
   * first row counts as already selected and gets no feedback.
   */
  private int selectedPosition;
  private boolean skipNextMove;
  private SlideSelectListener selectListener;
  /**
   * 0 for the first gesture after creation. A release sets it to 2, which switches to the
   * highlight-on-down handling below.
   */
  private int touchState;
  /**
   * Set by SelectAnimationListener while the fade-out runs.
   */
  private boolean touchDisabled;
  private int transparentColor;
  private Vibrator vibrator;

  public ColorSelectListView(Context context)
  {
    super(context);
    vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
  }

  /**
   * Only the constructors taking an AttributeSet fetch the colors.
   */
  public ColorSelectListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
    highlightColor = getResources().getColor(Colors.slide_select_highlight_background);
    transparentColor = getResources().getColor(android.R.color.transparent);
  }

  public ColorSelectListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
    highlightColor = getResources().getColor(Colors.slide_select_highlight_background);
    transparentColor = getResources().getColor(android.R.color.transparent);
  }

  /**
   * Converts the child to screen pixels so it can be compared with getRawX and getRawY.
   */
  private static RectF getViewRectOnScreen(View view)
  {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
  }

  public final void setTouchDisabled(boolean disabled)
  {
    touchDisabled = disabled;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // Returning true without calling super keeps ListView's own scrolling and clicking from seeing
    // the event.
    if (touchDisabled)
      return true;
    int index = 0;
    if (touchState == 0)
    {
      // In first-gesture mode only release and move are handled here. Down and all other actions
      // fall through to ListView.
      switch (event.getAction())
      {
      case MotionEvent.ACTION_UP:
        // -10 reports that no item was chosen
        if (hasMoved)
          selectListener.onItemSelected(selectedPosition);
        else
          selectListener.onItemSelected(-10);
        hasMoved = false;
        touchState = 2;
        break;
      case MotionEvent.ACTION_MOVE:
        for (int position = 0; position < getChildCount(); position++)
        {
          View child = getChildAt(position);
          // Space children are skipped. Every other child must be a FrameLayout whose child 0 is a
          // TextView, because of the casts below.
          if (!(child instanceof Space))
          {
            if (getViewRectOnScreen(child).contains(event.getRawX(), event.getRawY()))
            {
              // When skipNextMove is set, the first row hit only records its index and clears the
              // moved flag, with no feedback.
              if (skipNextMove)
              {
                selectedPosition = position;
                skipNextMove = false;
                hasMoved = false;
                return true;
              }
              // Reaching a different row marks the gesture as moved. After that, staying on the
              // same row returns early, so feedback fires only on a change of row. Example:
              // selectedPosition 0 and the finger enters row 2, so hasMoved becomes true,
              // selectedPosition becomes 2, and the row vibrates and highlights.
              if (selectedPosition != position)
                hasMoved = true;
              if (hasMoved)
              {
                if (selectedPosition == position)
                  return true;
                selectedPosition = position;
                vibrate();
                highlight(child);
              }
            }
            else if (hasMoved)
            {
              // Rows away from the finger are reset only after movement. The text color is
              // restored whenever it differs from normal, and the background only when it is
              // exactly highlightColor.
              FrameLayout row = (FrameLayout)child;
              if (((TextView)row.getChildAt(0)).getCurrentTextColor() != getResources().getColor(Colors.slide_select_text_normal))
                ((TextView)row.getChildAt(0)).setTextColor(getResources().getColor(Colors.slide_select_text_normal));
              if ((child.getBackground() instanceof ColorDrawable) && (((ColorDrawable)child.getBackground()).getColor() == highlightColor))
                unhighlight(child);
            }
          }
        }
        return true;
      default:
        break;
      }
      // Unhandled actions in this mode reach ListView unchanged.
      return super.onTouchEvent(event);
    }
    switch (event.getAction())
    {
    // ACTION_DOWN and ACTION_MOVE both hit-test every non-Space child here. A hit on the already
    // selected row returns before later rows are unhighlighted.
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_MOVE:
      for (; index < getChildCount(); index++)
      {
        View child = getChildAt(index);
        if (child instanceof Space)
          continue;
        if (getViewRectOnScreen(child).contains(event.getRawX(), event.getRawY()))
        {
          if (selectedPosition == index)
            return true;
          selectedPosition = index;
          vibrate();
          highlight(child);
        }
        else
        {
          unhighlight(child);
        }
      }
      return true;
    case MotionEvent.ACTION_UP:
      // Every later release commits selectedPosition, even if the finger never left the row it
      // went down on.
      touchState = 2;
      selectListener.onItemSelected(selectedPosition);
      return true;
    default:
      return super.onTouchEvent(event);
    }
  }

  private void vibrate()
  {
    // Strictly newer than API 26, it uses a 16 ms one-shot at amplitude 250 of 255. Otherwise it
    // uses the view's long-press haptic.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
    {
      vibrator.vibrate(VibrationEffect.createOneShot(16L, 250));
      return;
    }
    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
  }

  /**
   * Expects a FrameLayout row whose child 0 is a TextView.
   */
  private void unhighlight(View row)
  {
    row.setBackgroundColor(transparentColor);
    ((TextView)((FrameLayout)row).getChildAt(0)).setTextColor(getResources().getColor(Colors.slide_select_text_normal));
  }

  private void highlight(View row)
  {
    // The background comes from resources on each call, not from the cached highlightColor field.
    row.setBackgroundColor(getResources().getColor(Colors.slide_select_highlight_background));
    ((TextView)((FrameLayout)row).getChildAt(0)).setTextColor(getResources().getColor(Colors.slide_select_text_highlight));
  }

  public final void setSelectListener(SlideSelectListener listener)
  {
    selectListener = listener;
  }
}
