/*
 * Draws, for the given view, a full-width line along its visible bottom edge in the unselected
 * color, with a shorter selected segment painted over it. Pixel sizes are derived from screen
 * density once, in the constructor. draw paints only after setActive(true), and setActive
 * schedules a redraw on the next animation frame. The selected segment is inset from both ends by
 * indicatorInset scaled by (1 - offsetFraction).
 */
package color.support.design.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Drawer class for drawing a line along the bottom edge of a view,
 * with a selected indicator line drawn on top of it.
 */
public final class TabIndicatorDrawer {
    // The dark and light shadow colors
    public static final int DARK_SHADOW_COLOR = Color.argb(16, 0, 0, 0);
    /**
     * Both colors have alpha 16 of 255, about 6% opacity, black for the selected segment and white
     * for the background line.
     */
    public static final int LIGHT_SHADOW_COLOR = Color.argb(16, 255, 255, 255);

    private View v;

    /**
     * Stroke widths in pixels rounded from dp: at density 2.0, 3dp becomes 6px and 1dp becomes
     * 2px; strokeWidth starts at the 3dp default.
     */
    private int defaultStrokeWidth;
    private int thinStrokeWidth;
    private int strokeWidth;
    private int selectedColor;
    private int unselectedColor;

    private Paint paint;

    private boolean active;

    // Fraction applied to the indicator's left and right insets
    private float offsetFraction;

    /**
     * 24dp inset, 48px at density 2.0.
     */
    private int indicatorInset;

    private Point indicatorStart;
    private Point indicatorEnd;

    public TabIndicatorDrawer(View v) {
        this.v = v;

        final float dp = v.getContext().getResources().getDisplayMetrics().density;
        this.defaultStrokeWidth = Math.round(3 * dp);
        this.thinStrokeWidth = Math.round(1 * dp);
        this.strokeWidth = defaultStrokeWidth;

        this.selectedColor = DARK_SHADOW_COLOR;
        this.unselectedColor = LIGHT_SHADOW_COLOR;

        this.indicatorInset = Math.round(24 * dp);

        this.paint = new Paint();

        this.offsetFraction = 0;

        this.indicatorStart = new Point();
        this.indicatorEnd = new Point();
    }

    // Draw the tab indicator onto the view's canvas
    public final void draw(Canvas canvas) {
        if (!active) {
            return;
        }

        // Determine the indicator origin point
        indicatorStart.x = Math.round(indicatorInset * (1 - offsetFraction));

        Rect clipRect = new Rect();
        v.getLocalVisibleRect(clipRect);
        // The line is centered half a stroke above the visible bottom so the whole stroke stays
        // visible; e.g. bottom 100 and stroke 6 give y 97.
        indicatorStart.y = clipRect.bottom - (strokeWidth / 2);

        // End x mirrors the start from the right edge; e.g. measured width 360 and inset 48 give
        // 312.
        indicatorEnd.x = Math.round(
                v.getMeasuredWidth() - (indicatorInset * (1 - offsetFraction)));
        indicatorEnd.y = indicatorStart.y;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Draw the indicator background
        paint.setColor(unselectedColor);

        // The background line is drawn first so the selected segment paints over it.
        Path path = new Path();
        path.moveTo(0, indicatorStart.y);
        path.lineTo(v.getWidth(), indicatorEnd.y);
        canvas.drawPath(path, paint);

        // Draw the selected indicator
        Path selectedIndicatorPath = new Path();
        paint.setColor(selectedColor);

        selectedIndicatorPath.moveTo(indicatorStart.x, indicatorStart.y);
        selectedIndicatorPath.lineTo(indicatorEnd.x, indicatorEnd.y);
        canvas.drawPath(selectedIndicatorPath, paint);
    }

    public final void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public final void setUnselectedColor(int color) {
        this.unselectedColor = color;
    }

    public final int getStrokeWidth() {
        return strokeWidth;
    }

    public final void setActive(boolean active) {
        // The flag only gates draw, so the redraw request is what makes the change show.
        this.active = active;
        ViewCompat.postInvalidateOnAnimation(this.v);
    }
}
