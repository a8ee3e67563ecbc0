/*
 * Ties a ColorSlideSelectView's fade to its state. At the start it marks the view animating and
 * blocks list touches; at the end it clears both. listView must already be set, which the view's
 * constructor does.
 */
package com.calvofen.support.widget.slideselect;

import android.view.animation.Animation;

final class SelectAnimationListener
  extends AnimationListenerAdapter
{
  final ColorSlideSelectView selectView;

  SelectAnimationListener(ColorSlideSelectView view)
  {
    selectView = view;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    selectView.animating = false;
    selectView.listView.setTouchDisabled(false);
  }
  
  public final void onAnimationStart(Animation animation)
  {
    selectView.animating = true;
    selectView.listView.setTouchDisabled(true);
  }
}
