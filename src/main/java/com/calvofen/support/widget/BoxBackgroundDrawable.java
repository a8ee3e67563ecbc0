package com.calvofen.support.widget;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * The outlined box of a text field. A cutout leaves a gap in the box where the floating label sits.
 */
class BoxBackgroundDrawable extends GradientDrawable {
    private final RectF cutout = new RectF();

    void setCutout(RectF rect) {
        this.cutout.set(rect);
        invalidateSelf();
    }

    void removeCutout() {
        this.cutout.setEmpty();
        invalidateSelf();
    }

    boolean hasCutout() {
        return !this.cutout.isEmpty();
    }

    /** The cutout, so another box can leave the same gap. */
    RectF getBorderState() {
        return this.cutout;
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        if (hasCutout()) {
            canvas.clipOutRect(this.cutout);
        }
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
