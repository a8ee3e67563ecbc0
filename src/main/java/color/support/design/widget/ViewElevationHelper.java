/*
 * Static helpers that control a view's elevation through the platform outline and
 * StateListAnimator APIs. They can give the view an outline taken from its bounds, which the
 * shadow follows, load an animator from the stateListAnimator attribute, or build one that
 * animates elevation by state.
 */
package color.support.design.widget;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import color.support.v7.R;

/**
 * Internal class containing various methods and functionality used to control a view's elevation.
 */
final class ViewElevationHelper {

    /**
     * Single-attribute array, so index 0 in the typed array refers to stateListAnimator.
     */
    private static final int[] STATE_LIST_ANIMATOR_ATTRS = new int[]{
            android.R.attr.stateListAnimator
    };

    static void setBoundsOutline(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    static void loadStateListAnimator(View view, AttributeSet attrs, int defStyleAttr) {
        // Now obtain the TypedArray
        Context context = view.getContext();
        // Values come from the XML attributes, falling back to the default style attribute; a
        // style resource of 0 adds no further fallback.
        TypedArray a = context.obtainStyledAttributes(
                attrs, STATE_LIST_ANIMATOR_ATTRS, 0, defStyleAttr);
        try {
            // When the attribute is absent, the view keeps its current animator.
            if (a.hasValue(0)) {
                StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(
                        context, a.getResourceId(0, 0));
                view.setStateListAnimator(stateListAnimator);
            }
        } finally {
            // Recycled in finally so the typed array is returned even if inflating the animator
            // throws.
            a.recycle();
        }
    }

    static void setElevationStateList(View view, float elevation) {
        final int DURATION = view.getResources().getInteger(
                R.integer.color_show_hide_animation_duration);

        // States are tried in order and the first match wins: enabled with color_state_list_anim
        // and without color_lift_on_touch goes to 0; any other enabled state goes to the given
        // elevation; the empty set matches everything else, so a disabled view goes to 0.
        final StateListAnimator sla = new StateListAnimator();
        sla.addState(new int[]{
                        android.R.attr.enabled,
                        R.attr.color_state_list_anim,
                        -R.attr.color_lift_on_touch},
                ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(DURATION));
        sla.addState(new int[]{android.R.attr.enabled},
                ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(DURATION));
        // Duration 0 drops the elevation immediately instead of animating.
        sla.addState(new int[0], ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(0));
        view.setStateListAnimator(sla);
    }
}
