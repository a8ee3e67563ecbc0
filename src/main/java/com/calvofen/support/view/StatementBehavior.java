/*
 * CoordinatorLayout behavior that does its setup when a nested scroll starts. It records the
 * child's screen Y and the header view inside the child, then gives the scrolling target a
 * ScrollChangeListener that adjusts the header as the content scrolls. Its fields are
 * package-private so that listener can read and write them. They hold pixel thresholds derived
 * here from dimension resources and from the child's first on-screen Y.
 */
package com.calvofen.support.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import color.support.v7.res.Dimens;
import color.support.v7.res.Ids;

public class StatementBehavior extends CoordinatorLayout.Behavior
{
    float headerAlpha;
    View headerView;
    public int initialWidth;
    int initialY;
    float widthRatio;
    int widthShrink;
    int widthStartY;
    int widthEndY;
    int alphaStartY;
    int alphaDistance;
    int widthDistance;
    ViewGroup.LayoutParams headerLayoutParams;
    int childY;
    int offset;
    View dependencyView;
    int lastOffset;
    int[] location;
    View scrollChild;
    private Resources resources;

    public StatementBehavior()
    {
        this.location = new int[2];
    }

    public StatementBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.location = new int[2];
        loadResources(context.getResources());
    }

    private void loadResources(Resources resources)
    {
        this.resources = resources;
        // Doubled so that one inset is removed from each side of the header.
        this.widthShrink = (2 * this.resources.getDimensionPixelOffset(Dimens.headerWidthInset));
        this.alphaDistance = this.resources.getDimensionPixelOffset(Dimens.headerAlphaDistance);
        this.widthDistance = this.resources.getDimensionPixelOffset(Dimens.headerWidthDistance);
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        // Setup runs only while initialY is not positive, so later scrolls reuse the first
        // thresholds and header width. A first Y of 0 or less repeats the setup on the next start.
        // The no-argument constructor leaves resources unset, so they are loaded here from the
        // child.
        if (this.initialY <= 0) {
            if (this.resources == null) {
                loadResources(child.getResources());
            }
            child.getLocationOnScreen(this.location);
            this.initialY = this.location[1];
            this.dependencyView = target;
            this.headerView = child.findViewById(Ids.headerDivider);
            this.initialWidth = this.headerView.getWidth();
            this.headerLayoutParams = this.headerView.getLayoutParams();
            // Example: initialY 500 and alphaDistance 100 give alphaStartY 400. A
            // headerWidthOffset of 40 gives widthEndY 460, and widthDistance 120 then gives
            // widthStartY 340.
            this.alphaStartY = (this.initialY - this.alphaDistance);
            this.widthEndY = (this.initialY - this.resources.getDimensionPixelOffset(Dimens.headerWidthOffset));
            this.widthStartY = (this.widthEndY - this.widthDistance);
        }
        // setOnScrollChangeListener exists only from API 23, so on older versions the header never
        // changes. Each start replaces the target's previous listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            target.setOnScrollChangeListener(new ScrollChangeListener(this));
        }
        // Declining the nested scroll means this behavior gets no further nested scroll callbacks;
        // all updates come from the listener.
        return false;
    }
}
