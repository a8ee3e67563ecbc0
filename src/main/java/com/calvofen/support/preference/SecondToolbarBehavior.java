/*
 * A CoordinatorLayout behavior for a ColorAppBarLayout that fades and widens its toolbar as the
 * scrolled content moves up under the bar. onStartNestedScroll measures the bar, the toolbar and
 * the scrolling target on the first vertical scroll it accepts, and hooks a scroll listener onto
 * the target. Each scroll event then runs updateLayout, which maps the screen y of the content's
 * first visible child to toolbar alpha and width. Dimensions come from loadResources, called in
 * the XML constructor or on the first nested scroll start.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.res.Bool;
import color.support.v7.res.Dimen;
import color.support.v7.res.Id;

public class SecondToolbarBehavior extends CoordinatorLayout.Behavior implements AbsListView.OnScrollListener {
    private int appBarHeight;
    private int appBarWidth;
    private float alpha;
    private int collapseStart;
    private Resources resources;
    private int[] location = new int[2];
    private int scrollY;
    private View toolbar;
    private ViewGroup.LayoutParams toolbarParams;
    public int toolbarWidth;
    private View scrollView;
    private int scaleStart;
    private int scaleEnd;
    private boolean disabled;
    private View visibleChild;
    private int fadeRange;
    private int widthDelta;
    private float scale;
    private int scaleRange;
    private int offset;
    private int offsetDelta;

    @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        ColorAppBarLayout appBarLayout = (ColorAppBarLayout) child;
        if (this.resources == null) {
            loadResources(child.getResources());
        }
        // axes & 2 is the vertical-scroll bit; the content must also leave no more room than the
        // bar's height, e.g. coordinator 2000, content 1800 and bar 300 pass because 200 <= 300.
        boolean shouldScroll = (axes & 2) != 0 && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= appBarLayout.getHeight();
        if (!this.disabled && shouldScroll) {
            // Measured once: appBarHeight stays positive afterwards, so later scroll starts keep
            // the first scrollView, toolbar and widths.
            if (this.appBarHeight <= 0) {
                this.appBarHeight = appBarLayout.getMeasuredHeight();
                this.scrollView = target;
                this.toolbar = appBarLayout.findViewById(Id.toolbar);
                this.toolbarWidth = this.toolbar.getWidth();
                this.toolbarParams = this.toolbar.getLayoutParams();
                this.appBarWidth = appBarLayout.getMeasuredWidth();
                // Fading runs while the content's top lies between collapseStart and appBarHeight;
                // a bar of 300 with fade range 100 gives collapseStart 200.
                this.collapseStart = this.appBarHeight - this.fadeRange;
                // Scaling ends toolbar_scale_offset above the bar's bottom and starts scaleRange
                // before that: bar 300, offset 50 and range 80 give scaleEnd 250 and scaleStart
                // 170.
                int screenshotHeight = this.appBarHeight - this.resources.getDimensionPixelOffset(Dimen.toolbar_scale_offset);
                this.scaleEnd = screenshotHeight;
                this.scaleStart = screenshotHeight - this.scaleRange;
            }
            // View.setOnScrollChangeListener exists from API 23; on older versions only
            // AbsListView targets get updates, and each call replaces the target's previous
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                target.setOnScrollChangeListener(new ScrollChangeListener(this));
            } else if (target instanceof AbsListView) {
                ((AbsListView) target).setOnScrollListener(this);
            }
        }
        // Returning false means the coordinator sends this behavior no further nested-scroll
        // calls; updates come only from the listener set above.
        return false;
    }

    /**
     * The resources and ranges that onStartNestedScroll and updateLayout read are loaded on the
     * first nested scroll start.
     */
    public SecondToolbarBehavior() {
    }

    public SecondToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context.getResources());
    }

    private void loadResources(Resources resources) {
        this.resources = resources;
        // toolbar_width_delta is doubled, so at full scale the toolbar is twice that dimension
        // wider than toolbarWidth.
        this.widthDelta = this.resources.getDimensionPixelOffset(Dimen.toolbar_width_delta) * 2;
        this.fadeRange = this.resources.getDimensionPixelOffset(Dimen.toolbar_fade_range);
        this.scaleRange = this.resources.getDimensionPixelOffset(Dimen.toolbar_scale_range);
        this.disabled = this.resources.getBoolean(Bool.second_toolbar_disabled);
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateLayout();
    }

    /**
     * Needs scrollView, toolbar and toolbarParams from onStartNestedScroll; both callers are
     * registered only after those are set.
     */
    final void updateLayout() {
        this.visibleChild = null;
        // The first VISIBLE child stands for the content's top; with no such child, or a target
        // that is not a ViewGroup, the target itself is measured.
        if (this.scrollView instanceof ViewGroup) {
            ViewGroup scrollViewGroup = (ViewGroup) this.scrollView;
            if (scrollViewGroup.getChildCount() > 0) {
                for (int i = 0; i < scrollViewGroup.getChildCount(); i++) {
                    if (scrollViewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                        this.visibleChild = scrollViewGroup.getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (this.visibleChild == null) {
            this.visibleChild = this.scrollView;
        }
        this.visibleChild.getLocationOnScreen(this.location);
        this.scrollY = this.location[1];
        this.offsetDelta = 0;
        // Fade offset is fadeRange above collapseStart, 0 below the bar, else the overlap: bar
        // 300, range 100 and y 250 give 50, so alpha 0.5.
        if (this.scrollY < this.collapseStart) {
            this.offsetDelta = this.fadeRange;
        } else if (this.scrollY > this.appBarHeight) {
            this.offsetDelta = 0;
        } else {
            this.offsetDelta = this.appBarHeight - this.scrollY;
        }
        this.offset = this.offsetDelta;
        if (!(this.alpha > 1.0f)) {
            this.alpha = (float) Math.abs(this.offset) / this.fadeRange;
            this.toolbar.setAlpha(this.alpha);
        }
        // The same clamp on the scale range: scaleRange above scaleStart, 0 below scaleEnd, else
        // scaleEnd minus y.
        if (this.scrollY < this.scaleStart) {
            this.offsetDelta = this.scaleRange;
        } else if (this.scrollY > this.scaleEnd) {
            this.offsetDelta = 0;
        } else {
            this.offsetDelta = this.scaleEnd - this.scrollY;
        }
        this.offset = this.offsetDelta;
        this.scale = (float) Math.abs(this.offset) / this.scaleRange;
        // With scaleEnd 250, range 80 and y 210, scale is 40 / 80 = 0.5, so the width grows by
        // half of widthDelta.
        this.toolbarParams.width = (int) (this.toolbarWidth + (this.widthDelta * this.scale));
        this.toolbar.setLayoutParams(this.toolbarParams);
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
