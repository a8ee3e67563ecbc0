/*
 * View that draws a list of child views stacked top to bottom without adding them to the view
 * hierarchy. It stops once their total height passes the space available. onLayout gives each
 * child the same top edge. dispatchDraw creates the vertical stacking by translating the canvas
 * down by each child's measured height after drawing it.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class ChildContainerView extends View {
    /**
     * Children in drawing order. They must be measured before layout and draw read their measured
     * sizes.
     */
    private List views;

    public ChildContainerView(Context context) {
        super(context);
        this.views = new ArrayList();
    }

    public final void addView(View view) {
        this.views.add(view);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int availableHeight = bottom - top;
        int size = this.views.size();
        int usedHeight = 0;
        // If heights are 40, 40 and 40 with 100 available, all three are laid out. The third one
        // pushes the total to 120, and the loop ends after it.
        for (int index = 0; index < size; index++) {
            View view = (View) this.views.get(index);
            int measuredHeight = view.getMeasuredHeight();
            usedHeight += measuredHeight;
            view.layout(left, top, view.getMeasuredWidth() + left, top + measuredHeight);
            if (usedHeight > availableHeight) {
                return;
            }
        }
    }

    public final void clearViews() {
        this.views.clear();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // This outer save is balanced by a restore on both the early-return path and the normal
        // path.
        canvas.save();
        int size = this.views.size();
        int drawnHeight = 0;
        for (int index = 0; index < size; index++) {
            View view = (View) this.views.get(index);
            canvas.save();
            int measuredHeight = view.getMeasuredHeight();
            drawnHeight += measuredHeight;
            // Clips each child to its own height so it cannot paint over the next one. The clip
            // works in translated coordinates, so it always starts at 0.
            canvas.clipRect(0, 0, getWidth(), measuredHeight);
            view.draw(canvas);
            canvas.restore();
            canvas.translate(0.0f, (float) measuredHeight);
            // The limit is the canvas height, not this view's height. The child that crosses the
            // limit has already been drawn.
            if (drawnHeight > canvas.getHeight()) {
                canvas.restore();
                return;
            }
        }
        canvas.restore();
    }
}
