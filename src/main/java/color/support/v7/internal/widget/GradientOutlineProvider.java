package color.support.v7.internal.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outlines the gradient panel's drawing area as a rounded rect, so clipping follows its corners.
 */
final class GradientOutlineProvider extends ViewOutlineProvider {
    final ColorGradientLinearLayout layout;

    GradientOutlineProvider(ColorGradientLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(layout.boundLeft, layout.boundTop, layout.boundRight, layout.boundBottom,
                layout.cornerRadius);
    }
}
