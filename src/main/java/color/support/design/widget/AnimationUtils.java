package color.support.design.widget;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Animation helpers of the tab strip: its default easing and integer interpolation.
 */
final class AnimationUtils {
    static final TimeInterpolator DEFAULT_INTERPOLATOR = new FastOutSlowInInterpolator();

    /** The value a fraction of the way from start to end, e.g. 100 to 200 at 0.25 gives 125. */
    static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
