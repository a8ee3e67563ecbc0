/*
 * Draws a circular progress indicator: a background drawable placed by vertical gravity and layout
 * direction, with an arc stroked over it whose sweep follows the progress and max values inherited
 * from the parent class. The view measures itself to the drawable's intrinsic size. The stroke
 * width comes from a dimension resource and the stroke color from styled attributes read at
 * construction. For accessibility it reports itself as a ProgressBar and exposes max and progress
 * as item count and current index.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;

import color.support.v7.R;

/**
 * Circular progress drawn as an arc over a background drawable.
 */
public class ColorTransferProgress extends ColorLoadProgress {
    private Drawable drawable;
    private PaintFlagsDrawFilter drawFilter = null;
    private Paint arcPaint;
    private Path arcPath = null;
    /**
     * Field initializers run after the super constructor, so getResources() is available; this
     * width sets both the paint stroke and the inset of the arc.
     */
    private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.transfer_progress_stroke_width);
    private int strokeColor;

    public ColorTransferProgress(Context context, AttributeSet attributeSet, int styleAttr) {
        super(context, attributeSet, styleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.ColorTransferProgress, styleAttr, 0);
        drawable = typedArray.getDrawable(R.styleable.ColorTransferProgress_drawable);
        strokeColor = typedArray.getColor(R.styleable.ColorTransferProgress_strokeColor, -1);
        typedArray.recycle();

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(strokeColor);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        arcPath = new Path();
    }

    public ColorTransferProgress(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.colorTransferProgressStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: the view takes the drawable's intrinsic size, or 0 by 0
        // without a drawable.
        int measuredWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        int measuredHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sweep angle in degrees: progress 25 of max 100 gives 90.
        float degree = progress * 360.0f / max;
        //draw drawable
        int dw = 0;
        int dh = 0;
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        Drawable d = drawable;
        if (drawable != null) {
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            dh = d.getIntrinsicHeight();
            dw = d.getIntrinsicWidth();
            switch (verticalGravity) {
                // Any vertical gravity other than center or bottom aligns the drawable to the top.
                default:
                case Gravity.TOP:
                    top = 0;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - dh) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = getHeight() - dh;
                    break;
            }
            bottom = top + dh;

            // In right-to-left layouts the drawable hugs the right edge; right then equals
            // getWidth(), the same as left + dw.
            if (androidx.appcompat.widget.ViewUtils.isLayoutRtl(this)) {
                left = getWidth() - dw;
            }
            right = left + dw;
            if (androidx.appcompat.widget.ViewUtils.isLayoutRtl(this)) {
                right = getWidth();
            }
            d.setBounds(left, top, right, bottom);
            d.draw(canvas);
        }

        //draw Arc
        left = left + strokeWidth / 2;
        top = top + strokeWidth / 2;
        bottom = bottom - strokeWidth / 2;
        right = right - strokeWidth / 2;

        Rect rect = new Rect(left, top, right, bottom);
        arcPath.reset();
        // Start angle 270 is the top of the oval and a positive sweep runs clockwise, so the arc
        // grows from 12 o'clock.
        arcPath.addArc(new RectF(rect), 270.0f, degree);
        canvas.drawPath(arcPath, arcPaint);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ProgressBar.class.getName();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting max and progress as item count and current index lets services announce the
        // position.
        event.setItemCount(max);
        event.setCurrentItemIndex(progress);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }
}
