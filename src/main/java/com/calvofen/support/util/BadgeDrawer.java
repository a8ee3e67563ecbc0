/*
 * Measures and draws small badges in a style chosen by an int type: 0 draws nothing, 1 a filled
 * dot, and 2 and 3 a filled rounded rectangle holding a count. Colors, sizes and spacing come from
 * the caller's style attributes plus three fixed dimension resources, and both paints are built
 * once in the constructor. Callers size a rectangle with measureBadgeWidth and measureBadgeHeight
 * and pass it to drawBadge with the same type and count.
 */
package com.calvofen.support.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import color.support.v7.res.Dimen;
import color.support.v7.res.Styleable;

public final class BadgeDrawer {
    private int borderGap;
    private int cornerRadius;
    private int fillColor;
    private int gap;
    private int iconSize;
    private int minHeight;
    private int minWidth;
    private Paint fillPaint;
    private int paddingX;
    private int paddingY;
    private int smallSize;
    private int strokeWidth;
    private int textColor;
    private int textSize;
    private TextPaint textPaint;

    /**
     * Values are read at Styleable.Badge_* indexes, so attrs2 is expected to be laid out like the
     * Badge styleable; every missing attribute falls back to 0.
     */
    public BadgeDrawer(Context context, AttributeSet attrs, int[] attrs2, int defStyleAttr, int defStyleRes) {
        TypedArray badgeAttr = context.obtainStyledAttributes(attrs, attrs2, defStyleAttr, defStyleRes);
        this.fillColor = badgeAttr.getColor(Styleable.Badge_fillColor, 0);
        this.textColor = badgeAttr.getColor(Styleable.Badge_textColor, 0);
        this.textSize = badgeAttr.getDimensionPixelSize(Styleable.Badge_textSize, 0);
        this.strokeWidth = badgeAttr.getDimensionPixelSize(Styleable.Badge_strokeWidth, 0);
        this.paddingX = badgeAttr.getDimensionPixelSize(Styleable.Badge_paddingX, 0);
        this.paddingY = badgeAttr.getDimensionPixelSize(Styleable.Badge_paddingY, 0);
        this.iconSize = badgeAttr.getDimensionPixelSize(Styleable.Badge_iconSize, 0);
        this.cornerRadius = badgeAttr.getDimensionPixelSize(Styleable.Badge_cornerRadius, 0);
        this.minWidth = badgeAttr.getDimensionPixelSize(Styleable.Badge_minWidth, 0);
        this.gap = badgeAttr.getDimensionPixelSize(Styleable.Badge_gap, 0);
        badgeAttr.recycle();
        // These three sizes come from fixed dimension resources and cannot be changed through the
        // style.
        this.borderGap = context.getResources().getDimensionPixelSize(Dimen.badge_border_gap);
        this.minHeight = context.getResources().getDimensionPixelSize(Dimen.badge_min_height);
        this.smallSize = context.getResources().getDimensionPixelSize(Dimen.badge_small_size);
        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Type 2 picks by count: 5 gives strokeWidth, 42 and 1500 give paddingX, 500 gives paddingY;
     * types outside 0 to 3 measure 0.
     */
    public final int measureBadgeWidth(int type, int count) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return this.minWidth;
            case 2:
                return count < 10 ? this.strokeWidth : (count < 100 || count >= 1000) ? this.paddingX : this.paddingY;
            case 3:
                // Type 3: counts under 10 give minHeight, under 100 strokeWidth, anything larger
                // paddingX.
                return count < 10 ? this.minHeight : count < 100 ? this.strokeWidth : this.paddingX;
            default:
                return 0;
        }
    }

    /**
     * The height depends only on the type, not on the count; type 3 uses half of paddingX.
     */
    public final int measureBadgeHeight(int type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return this.minWidth;
            case 2:
                return this.iconSize;
            case 3:
                return this.paddingX / 2;
            default:
                return 0;
        }
    }

    public final void drawBadge(Canvas canvas, int type, int count, RectF badgeRect) {
        switch (type) {
            case 0:
                return;
            case 1:
                // The radius is half the rectangle's height and the circle touches its left edge,
                // so a rectangle wider than tall keeps empty space on the right.
                float radius = (badgeRect.bottom - badgeRect.top) / 2.0f;
                canvas.drawCircle(badgeRect.left + radius, badgeRect.top + radius, radius, this.fillPaint);
                return;
            case 2:
            case 3:
                // A count of 0 or less draws nothing, not even the background.
                if (count > 0) {
                    int i;
                    // The Path belongs to the RoundRectPathBuilder singleton and is rebuilt on its
                    // next call, so it is drawn at once and not kept.
                    Path path = RoundRectPathBuilder.getInstance().buildRoundRect(badgeRect, (float) this.cornerRadius);
                    canvas.drawPath(path, this.fillPaint);
                    if (count < 1000) {
                        String countText = String.valueOf(count);
                        Paint.FontMetricsInt fontMetrics = this.textPaint.getFontMetricsInt();
                        int textWidth = (int) this.textPaint.measureText(countText);
                        // x centers the measured text width; the baseline (top + bottom - ascent -
                        // descent) / 2 centers the glyph box, e.g. top 0, bottom 40, ascent -30,
                        // descent 8 gives 31.
                        canvas.drawText(countText, badgeRect.left + (((badgeRect.right - badgeRect.left) - textWidth) / 2.0f), (((badgeRect.top + badgeRect.bottom) - fontMetrics.ascent) - fontMetrics.descent) / 2.0f, this.textPaint);
                        return;
                    }
                    // Counts of 1000 and more are shown as three dots.
                    float centerX = (badgeRect.left + badgeRect.right) / 2.0f;
                    float centerY = (badgeRect.top + badgeRect.bottom) / 2.0f;
                    for (i = -1; i <= 1; i++) {
                        // Dots sit at centerX minus, plus and at zero times smallSize + gap, each
                        // of radius gap / 2 and painted in the text color.
                        canvas.drawCircle((((float) (this.smallSize + this.gap)) * ((float) i)) + centerX, centerY, ((float) this.gap) / 2.0f, this.textPaint);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
