/*
 * Draws a list of views stacked vertically, each followed by an optional divider drawable, without
 * making them real children. Views are added with addChild and dropped with clearChildren;
 * onLayout and dispatchDraw walk that list by hand. Both loops keep a running height and stop once
 * it passes the available height.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class ListContainerView extends View {
    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private List children = new ArrayList();

    public ListContainerView(Context context) {
        super(context);
    }

    /**
     * A null divider is ignored, leaving any earlier divider and sizes in place; dividerHeight
     * stays 0 until a non-null divider is given.
     */
    public final void setDivider(Drawable divider, int dividerWidth, int dividerHeight) {
        if (divider == null) {
            return;
        }
        this.divider = divider;
        this.dividerWidth = dividerWidth;
        this.dividerHeight = dividerHeight;
        divider.setBounds(0, 0, dividerWidth, dividerHeight);
    }

    public final void addChild(View view) {
        this.children.add(view);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int size = this.children.size();
        int usedHeight = 0;
        for (int index = 0; index < size; index++) {
            View view = (View) this.children.get(index);
            int measuredHeight = view.getMeasuredHeight();
            view.layout(left, top, view.getMeasuredWidth() + left, measuredHeight + top);
            // The divider height is added on every row here, even when no divider drawable is set;
            // for example rows of 40 with a 2-pixel divider reach 84 after two rows.
            usedHeight += measuredHeight + this.dividerHeight;
            if (usedHeight > height) {
                return;
            }
        }
    }

    public final void clearChildren() {
        this.children.clear();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // This outer save pairs with the final restore, so the translations made per row do not
        // carry over to the caller's canvas.
        canvas.save();
        Drawable drawable = this.divider;
        if (drawable != null) {
            drawable.setBounds(0, 0, this.dividerWidth, this.dividerHeight);
        }
        int size = this.children.size();
        int drawnHeight = 0;
        for (int index = 0; index < size; index++) {
            View view = (View) this.children.get(index);
            canvas.save();
            int measuredHeight = view.getMeasuredHeight();
            drawnHeight += measuredHeight;
            // Clipping to the row height keeps a child from painting over the rows below it.
            canvas.clipRect(0, 0, getWidth(), measuredHeight);
            view.draw(canvas);
            canvas.restore();
            // Together with the divider translation, this moves the origin down by one row plus
            // one divider; the divider is drawn below the row.
            canvas.translate(0.0f, measuredHeight);
            if (this.divider != null) {
                drawnHeight += this.dividerHeight;
                this.divider.draw(canvas);
                canvas.translate(0.0f, this.dividerHeight);
            }
            // Example: rows of 50 with 2-pixel dividers on a 100-high canvas stop after the second
            // row, at 104.
            if (drawnHeight > canvas.getHeight()) {
                break;
            }
        }
        canvas.restore();
    }
}
