/*
 * Listens to the focus animation set. At the start it moves the cursor to the end and records the
 * view height once. At the end it applies the final colors and selection.
 */
package com.calvofen.support.widget;

import android.animation.Animator;

final class FocusAnimatorListener implements Animator.AnimatorListener {
    final EditTextHintHelper helper;

    FocusAnimatorListener(EditTextHintHelper editTextHintHelper) {
        this.helper = editTextHintHelper;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        EditTextHintHelper.access$2000(this.helper);
        EditTextHintHelper.access$2200(this.helper);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.helper.editText.setSelection(this.helper.editText.length());
        // Only the first known height is kept. Later starts leave an already positive value alone.
        if (this.helper.textHeight <= 0.0f) {
            this.helper.textHeight = (float) this.helper.editText.getHeight();
        }
    }
}
