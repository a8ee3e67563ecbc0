/*
 * A ListView in which a drag that starts on a row's checkbox sweeps across rows and reports each
 * row it reaches to a CheckBoxTouchHandler instead of scrolling the list. onInterceptTouchEvent
 * claims a down that lands on a checkbox, and onTouchEvent then tracks the last two rows reached.
 * It reports each new row, reports a row again when the drag doubles back, and posts a delayed
 * scroll when the drag reaches the first or last visible row. Up or cancel clears all of this
 * state. setCheckBoxId must be given a positive id; without one, no touch ever counts as a
 * checkbox hit.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import color.support.v7.R;

public class ColorListView
  extends ListView
{
  private CheckBoxTouchHandler touchHandler;
  /**
   * A down that misses a checkbox clears this flag; after that, onTouchEvent stops testing for
   * hits, so it stays false until up or cancel sets it back.
   */
  private boolean mTouchEnabled = true;
  /**
   * -2 means no row has been reached yet in this drag, kept apart from INVALID_POSITION (-1).
   */
  private int mLastPosition = -2;
  private int mPreviousPosition = -2;
  private boolean mPressed = false;
  /**
   * Set just before scrollRunnable is posted: true when the drag is at the top visible row, false
   * when it is at the bottom one.
   */
  boolean scrollUp = true;
  private int mCheckedPosition = -1;
  private int checkBoxId = -1;
  
  private Runnable scrollRunnable = new ScrollRunnable(this);
  /**
   * Pixel slops that widen the hit span to the left and right of the checkbox's screen x.
   */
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
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // On a down over a checkbox the gesture is intercepted, so onTouchEvent receives it.
    if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) && (isTouchOnCheckBox(event))) {
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }
  
  final void scrollToPositionOffset(int position, int offset)
  {
    // Puts the row's top at the inner height minus the last child's height, plus the offset.
    // Example: height 1000, no padding and a last child 100 high give 900, so the row sits at the
    // bottom. At least one child must be laid out.
    setSelectionFromTop(position, getHeight() - getPaddingTop() - getPaddingBottom() - getChildAt(getChildCount() - 1).getHeight() + offset);
  }
  
  private boolean isTouchOnCheckBox(MotionEvent event)
  {
    // A touch outside any row gives INVALID_POSITION, so getChildAt returns null; the lookup then
    // throws and the catch below treats it as a miss.
    int position = pointToPosition((int)event.getX(), (int)event.getY());
    int rawX = (int)event.getRawX();
    CheckBox checkBox;
    int visibility;
    int left;
    int right;
    boolean flag;
    try
    {
      if (checkBoxId > 0)
      {
        checkBox = (CheckBox)getChildAt(position - getFirstVisiblePosition()).findViewById(checkBoxId);
        visibility = checkBox.getVisibility();
        int[] location = new int[2];
        checkBox.getLocationOnScreen(location);
        // Raw screen x is compared with the checkbox's screen location, so scrolling and list
        // offsets do not affect the test.
        left = location[0] - touchSlopLeft;
        right = location[0] + touchSlopRight;
        // A hit needs a visible checkbox, a raw x inside the span widened by both slops, and a
        // row that is neither a header nor a footer.
        if ((visibility == View.VISIBLE) && (rawX > left) && (rawX < right) && (position > getHeaderViewsCount() - 1) && (position < getCount() - getFooterViewsCount()))
        {
          flag = true;
          mTouchEnabled = flag;
          return mTouchEnabled;
        }
        // Only a down clears the flag, so moving off the checkbox during a drag does not end drag
        // mode.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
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
    catch (Exception e)
    {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        mTouchEnabled = false;
      }
      return false;
    }
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // Up and other unhandled actions leave this block and go on to the default handling.
    checkBoxTouch:
    {
      if ((mTouchEnabled) && (isTouchOnCheckBox(event)))
      {
        int position = pointToPosition((int)event.getX(), (int)event.getY());
        switch (event.getActionMasked())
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
        // When the drag reaches the last item, that item is pinned to the bottom of the list.
        if (position == getCount() - 1) {
          scrollToPositionOffset(position, 0);
        }
        // Only a row that differs from the last reported one is handled, so repeated moves within
        // a row report it once.
        if ((mPressed) && (mLastPosition != position) && (position != INVALID_POSITION) && (touchHandler != null))
        {
          removeCallbacks(scrollRunnable);
          touchHandler.onCheckBoxTouch(getChildAt(position - getFirstVisiblePosition()), position);
          // The auto-scroll starts only after the drag has already crossed from one row to
          // another, not on the first report.
          if (mLastPosition != -2)
          {
            // position > 0 ensures there are rows above to scroll to; the runnable runs after 50
            // ms, and any earlier pending one was removed above.
            if ((position == getFirstVisiblePosition()) && (position > 0))
            {
              scrollUp = true;
              postDelayed(scrollRunnable, 50L);
            }
            else if ((position == getLastVisiblePosition()) && (position < getCount()))
            {
              scrollUp = false;
              postDelayed(scrollRunnable, 50L);
            }
          }
          // Doubling back reports the row just left a second time. Example: dragging through rows
          // 3, 4 and back to 3 reports 4 again when 3 is reached, so the handler can undo it.
          if (mPreviousPosition == position) {
            touchHandler.onCheckBoxTouch(getChildAt(mLastPosition - getFirstVisiblePosition()), mLastPosition);
          }
          mPreviousPosition = mLastPosition;
          mLastPosition = position;
        }
        // The event is consumed, so the list does not scroll while rows are being checked.
        return true;
      }
    }
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    // Up or cancel resets all drag state for the next gesture.
    if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
    {
      scrollUp = true;
      mLastPosition = -2;
      mPreviousPosition = -2;
      mPressed = false;
      mTouchEnabled = true;
      mCheckedPosition = -1;
    }
    return super.onTouchEvent(event);
  }

  /**
   * The id of the CheckBox in each row; a drag that starts on it checks rows instead of scrolling.
   */
  public void setCheckBoxId(int checkBoxId)
  {
    // Must be positive; zero or a negative value turns off checkbox detection.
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
