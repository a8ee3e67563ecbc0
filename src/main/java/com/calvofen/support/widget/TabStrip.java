package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside ColorScrollingTabView: each tab as wide as the tab view gives it, and
 * along the bottom the indicator, a fraction of the way from a tab to the next as the pager
 * scrolls.
 */
final class TabStrip extends LinearLayout {
    private final ColorScrollingTabView tabView;
    private int position;
    private float positionOffset;

    TabStrip(ColorScrollingTabView tabView, Context context) {
        super(context);
        this.tabView = tabView;
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).getLayoutParams().width = this.tabView.getTabWidth(count, i);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Moves the indicator and scrolls its spot to the middle of the tab view.
     */
    void onTabScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        View tab = getChildAt(position);
        this.tabView.scrollTo(tab.getLeft() + (int) (tab.getWidth() * (positionOffset + 0.5f)) - this.tabView.getWidth() / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View tab = getChildAt(this.position);
        if (tab == null) {
            return;
        }
        View next = getChildAt(this.position + 1);
        int left = tab.getLeft();
        int right = tab.getRight();
        if (next != null) {
            left += (int) ((next.getLeft() - left) * this.positionOffset);
            right += (int) ((next.getRight() - right) * this.positionOffset);
        }
        this.tabView.indicatorDrawable.setBounds(left, getHeight() - this.tabView.indicatorHeight, right, getHeight());
        this.tabView.indicatorDrawable.draw(canvas);
    }
}
