package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import color.support.v7.R;

/**
 * A ListView that takes touches on a row's checkbox area and handles a drag across rows itself
 * instead of scrolling.
 */
public class ColorListView
  extends ListView
{
  private CheckBoxTouchHandler touchHandler;
  private boolean mTouchEnabled = true;
  /**
   * -2 means no row yet and is kept apart from -1, which pointToPosition returns when no row is
   * under the point.
   */
  private int mLastPosition = -2;
  private int mPreviousPosition = -2;
  private boolean mPressed = false;
  boolean scrollUp = true;
  private int mCheckedPosition = -1;
  private int checkBoxId = -1;
  
  private Runnable scrollRunnable = new ScrollRunnable(this);
  private int touchSlopLeft = getResources().getDimensionPixelOffset(R.dimen.list_checkbox_touch_left);
  private int touchSlopRight = getResources().getDimensionPixelOffset(R.dimen.list_checkbox_touch_right);
  
  public ColorListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public ColorListView(Context context, AttributeSet attrs)
  {
    this(context, attrs, android.R.attr.listViewStyle);
  }
  
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    // On a down over a checkbox the gesture is intercepted, so onTouchEvent receives it.
    if (((paramMotionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) && (isTouchOnCheckBox(paramMotionEvent))) {
      return true;
    }
    return super.onInterceptTouchEvent(paramMotionEvent);
  }
  
  final void scrollToPositionOffset(int position, int offset)
  {
    // Puts the row's top one last-child height above the bottom padding, shifted by offset.
    setSelectionFromTop(position, getHeight() - getPaddingTop() - getPaddingBottom() - getChildAt(getChildCount() - 1).getHeight() + offset);
  }
  
  private boolean isTouchOnCheckBox(MotionEvent paramMotionEvent)
  {
    int i = pointToPosition((int)paramMotionEvent.getX(), (int)paramMotionEvent.getY());
    int j = (int)paramMotionEvent.getRawX();
    int k;
    CheckBox localCheckBox;
    int m;
    int n;
    boolean flag;
    try
    {
      // With no positive checkbox id the test always fails and turns touch handling off.
      if (checkBoxId > 0)
      {
        k = i - getFirstVisiblePosition();
        localCheckBox = (CheckBox)getChildAt(k).findViewById(checkBoxId);
        m = localCheckBox.getVisibility();
        int[] arrayOfInt = new int[2];
        localCheckBox.getLocationOnScreen(arrayOfInt);
        n = arrayOfInt[0] - touchSlopLeft;
        k = arrayOfInt[0] + touchSlopRight;
        // A hit needs a visible checkbox, a raw x inside the span widened by both slops, and a
        // row that is neither a header nor a footer.
        if ((m == View.VISIBLE) && (j > n) && (j < k) && (i > getHeaderViewsCount() - 1) && (i < getCount() - getFooterViewsCount()))
        {
          flag = true;
          mTouchEnabled = flag;
          return mTouchEnabled;
        }
        // A miss clears mTouchEnabled only on a down, so a drag that starts on a checkbox keeps it
        // enabled.
        if (paramMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
          flag = false;
          mTouchEnabled = flag;
        }
        return false;
      }
      else
      {
        flag = false;
        mTouchEnabled = flag;
        return mTouchEnabled;
      }
    }
    catch (Exception localException)
    {
      if (paramMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
        mTouchEnabled = false;
      }
      return false;
    }
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Up and other unhandled actions leave this block and go on to the default handling.
    checkBoxTouch:
    {
      if ((mTouchEnabled) && (isTouchOnCheckBox(paramMotionEvent)))
      {
        int m = pointToPosition((int)paramMotionEvent.getX(), (int)paramMotionEvent.getY());
        switch (paramMotionEvent.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN: 
          mPressed = true;
          break;
        case MotionEvent.ACTION_UP: 
          mLastPosition = -2;
          mPreviousPosition = -2;
          break checkBoxTouch;
        case MotionEvent.ACTION_MOVE: 
          break;
        default: 
          break checkBoxTouch;
        }
        if (m == getCount() - 1) {
          scrollToPositionOffset(m, 0);
        }
        if ((mPressed) && (mLastPosition != m) && (m != INVALID_POSITION) && (touchHandler != null))
        {
          removeCallbacks(scrollRunnable);
          touchHandler.onCheckBoxTouch(getChildAt(m - getFirstVisiblePosition()), m);
          if (mLastPosition != -2)
          {
            // Reaching the first or last visible row schedules the scroll in 50 ms, and scrollUp
            // sets its direction.
            if ((m == getFirstVisiblePosition()) && (m > 0))
            {
              scrollUp = true;
              postDelayed(scrollRunnable, 50L);
            }
            else if ((m == getLastVisiblePosition()) && (m < getCount()))
            {
              scrollUp = false;
              postDelayed(scrollRunnable, 50L);
            }
          }
          if (mPreviousPosition == m) {
            touchHandler.onCheckBoxTouch(getChildAt(mLastPosition - getFirstVisiblePosition()), mLastPosition);
          }
          // Both positions are kept so that a move back to the previous row can be detected.
          mPreviousPosition = mLastPosition;
          mLastPosition = m;
        }
        return true;
      }
    }
    int i = paramMotionEvent.getAction() & MotionEvent.ACTION_MASK;
    // Up or cancel resets all drag state for the next gesture.
    if ((i == MotionEvent.ACTION_UP) || (i == MotionEvent.ACTION_CANCEL))
    {
      scrollUp = true;
      mLastPosition = -2;
      mPreviousPosition = -2;
      mPressed = false;
      mTouchEnabled = true;
      mCheckedPosition = -1;
    }
    return super.onTouchEvent(paramMotionEvent);
  }

  /**
   * The id of the CheckBox in each row; a drag that starts on it checks rows instead of scrolling.
   */
  public void setCheckBoxId(int checkBoxId)
  {
    this.checkBoxId = checkBoxId;
  }

  public void setCheckBoxTouchHandler(CheckBoxTouchHandler touchHandler)
  {
    this.touchHandler = touchHandler;
  }

  /**
   * Told of each row whose checkbox a drag reaches, so the row's checked state can flip.
   */
  public interface CheckBoxTouchHandler
  {
    void onCheckBoxTouch(View itemView, int position);
  }
}
