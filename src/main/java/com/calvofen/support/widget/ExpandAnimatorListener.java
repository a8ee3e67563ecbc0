package com.calvofen.support.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * The end listener of an ExpandAnimator: each subclass says what the end of its animation leaves
 * in the list.
 */
abstract class ExpandAnimatorListener extends AnimatorListenerAdapter {
    /**
     * The byte argument is unused, as in GroupState.
     */
    ExpandAnimatorListener(byte ignored) {
    }
}
