/*
 * Hides an item view's hint red dot (sets it GONE) when the animation ends; start and repeat
 * events do nothing.
 */
package com.calvofen.support.widget.navigation;

import android.view.View;
import android.view.animation.Animation;

final class NavigationItemHideListener implements Animation.AnimationListener {
    final ColorNavigationItemView itemView;

    NavigationItemHideListener(ColorNavigationItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.itemView.hintRedDot.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
