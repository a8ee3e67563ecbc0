/*
 * A CompoundButton subclass with no behaviour of its own; both constructors pass their arguments
 * straight to the superclass.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class ColorLikeButton
  extends CompoundButton
{
  public ColorLikeButton(Context context, AttributeSet as)
  {
    super(context, as);
  }
  
  public ColorLikeButton(Context context, AttributeSet as, int i)
  {
    super(context, as, i);
  }
}
