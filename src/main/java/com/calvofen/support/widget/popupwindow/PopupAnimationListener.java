/*
 * Completes an animated dismiss: it marks the popup as animating when the exit animation starts
 * and closes it at once when the animation ends.
 */
package com.calvofen.support.widget.popupwindow;

import android.view.animation.Animation;

final class PopupAnimationListener implements Animation.AnimationListener {
    final DropdownPopupWindow popup;

    PopupAnimationListener(DropdownPopupWindow p) {
        popup = p;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        popup.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popup.dismissImmediately();
        popup.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
