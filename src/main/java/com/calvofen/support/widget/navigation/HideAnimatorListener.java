package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes the navigation view out of the layout once its fade-out ends.
 */
final class HideAnimatorListener extends AnimatorListenerAdapter {
    final ColorNavigationView navigationView;

    HideAnimatorListener(ColorNavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.navigationView.setVisibility(View.GONE);
    }
}
