package color.support.v7.internal.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outlines the alert panel's border area as a rounded rect, so clipping follows its corners.
 */
final class AlertOutlineProvider extends ViewOutlineProvider {
    final ColorAlertLinearLayout layout;

    AlertOutlineProvider(ColorAlertLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(layout.drawLeft, layout.drawTop, layout.drawRight, layout.drawBottom,
                layout.cornerRadius);
    }
}
