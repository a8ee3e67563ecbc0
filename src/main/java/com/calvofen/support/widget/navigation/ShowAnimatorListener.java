/*
 * Sets the navigation view to VISIBLE when the animator it listens to starts, so the view is shown
 * from the first frame; it undoes the GONE that HideAnimatorListener leaves.
 */
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the navigation view visible as its fade-in starts.
 */
final class ShowAnimatorListener extends AnimatorListenerAdapter {
    final ColorNavigationView navigationView;

    ShowAnimatorListener(ColorNavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.navigationView.setVisibility(View.VISIBLE);
    }
}
