/*
 * Edit text that, during a touch move, asks its parent not to intercept touches once its height
 * reaches the height of its maximum line count plus vertical padding.
 */
package com.calvofen.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvofen.support.widget.ColorEditText;

public class ColorScrolledEditText extends ColorEditText
{
    private int contentHeight;

    public ColorScrolledEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColorScrolledEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            default:
                break;
            // Action 2 is MotionEvent.ACTION_MOVE; all other actions go straight to the
            // superclass.
            case 2:
                this.contentHeight = (getLineHeight() * getMaxLines() + getPaddingTop() + getPaddingBottom());
                if (getHeight() < this.contentHeight)
                    break;
                getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);
    }
}
