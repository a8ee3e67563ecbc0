package com.calvofen.support.widget.navigation;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener of an item's label fade-out. The fade leaves the label at its dimmed alpha, so nothing
 * is left to do when it ends.
 */
final class NavigationItemAnimatorListener extends AnimatorListenerAdapter {
    NavigationItemAnimatorListener(ColorNavigationItemView itemView) {
    }
}
