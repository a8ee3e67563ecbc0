/*
 * Supplies empty end and repeat callbacks, so subclasses implement only onAnimationStart.
 */
package com.calvofen.support.widget.slideselect;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter
  implements Animation.AnimationListener
{
  public void onAnimationEnd(Animation animation) {}
  
  public void onAnimationRepeat(Animation animation) {}
}
