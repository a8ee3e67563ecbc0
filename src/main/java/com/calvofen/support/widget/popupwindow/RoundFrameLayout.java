/*
 * Clips its children to a rounded rectangle whose corner radius comes from a styled attribute.
 * onSizeChanged stores the padded bounds. dispatchDraw then either clips the canvas to a rounded
 * path or draws the children into an offscreen layer and masks that layer with the same path.
 */
package com.calvofen.support.widget.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import color.support.v7.res.Styleables;

public class RoundFrameLayout extends FrameLayout {
    /**
     * Corner radius in pixels; it is 0 when the attribute is absent, which gives square corners.
     */
    private float radius;
    private Path clipPath;
    private Paint paint;
    private RectF bounds;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.roundFrameLayout);
        radius = ta.getDimension(Styleables.roundFrameLayoutRadius, 0f);
        ta.recycle();

        clipPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        // With DST_IN, drawing the filled path keeps layer pixels only where the path covers them,
        // so everything outside the rounded rect is erased.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds exclude padding, so anything drawn in the padding area is clipped away.
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.save();
            canvas.clipPath(getClipPath());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            // older versions mask the children with the rounded rect in an offscreen layer
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.drawPath(getClipPath(), paint);
            canvas.restore();
        }
    }

    /**
     * Rebuilt on every draw from the current bounds and radius.
     */
    private Path getClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        return clipPath;
    }
}
