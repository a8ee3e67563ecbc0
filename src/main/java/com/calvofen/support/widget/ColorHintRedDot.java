/*
 * Draws a badge whose size and look depend on point mode and number, leaving both measuring and
 * drawing to a BadgeDrawer built from the Badge_ styleable, with Widget_ColorHintRedDot as default
 * style. Each setter requests a layout as well as a redraw, because a new mode or number can
 * change the badge's size, not just its content.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import color.support.v7.R;
import color.support.v7.res.Styleable;

import com.calvofen.support.util.BadgeDrawer;

/**
 * A hint over an item, drawn by BadgeDrawer: point mode 1 is a dot, 2 a count; 0 shows nothing.
 */
public class ColorHintRedDot extends View {
    private final BadgeDrawer badgeDrawer;
    private final RectF badgeRect = new RectF();
    private int pointMode;
    private int pointNumber;

    public ColorHintRedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.badgeDrawer = new BadgeDrawer(context, attrs, Styleable.Badge_, 0, R.style.Widget_ColorHintRedDot);
    }

    public void setPointMode(int pointMode) {
        this.pointMode = pointMode;
        requestLayout();
        invalidate();
    }

    public void setPointNumber(int pointNumber) {
        this.pointNumber = pointNumber;
        requestLayout();
        invalidate();
    }

    /**
     * The view always takes the badge's own size, whatever the parent's measure specs ask; the
     * height depends on the mode alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.badgeDrawer.measureBadgeWidth(this.pointMode, this.pointNumber),
                this.badgeDrawer.measureBadgeHeight(this.pointMode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.badgeRect.set(0, 0, getWidth(), getHeight());
        this.badgeDrawer.drawBadge(canvas, this.pointMode, this.pointNumber, this.badgeRect);
    }
}
