package color.support.design.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import color.support.v7.R;
import color.support.v7.res.Styleable;

import com.calvofen.support.util.BadgeDrawer;

import java.util.ArrayList;

/**
 * A row of tabs under a sliding indicator. In fixed mode (1) the tabs share the width and drop to a
 * compact text size when they don't fit; in scrollable mode (0) each keeps its own width. A tab can
 * carry a badge. Tabs come from newTab and addTab, or from a ViewPager's page titles through
 * setupWithViewPager, after which the tabs and the pages follow each other.
 */
public class ColorTabLayout extends HorizontalScrollView {
    final SlidingTabStrip tabStrip;
    int tabMode;
    float tabTextSize;
    float defaultTextSize;
    float compactTextSize;
    float currentTextSize;
    int compactTextHeight;
    ColorStateList tabTextColors;
    int normalTextColor;
    int selectedTextColor;
    // Per channel, normal less selected: the indicator animation moves each text colour by these.
    int redDelta;
    int greenDelta;
    int blueDelta;
    int tabBackgroundResId;
    int tabPaddingStart;
    int tabPaddingTop;
    int tabPaddingEnd;
    int tabPaddingBottom;
    int tabMaxWidth;
    int tabSpacing;
    int tabEdgeMargin;
    int indicatorPadding;
    float indicatorWidthRatio;
    boolean hasLaidOut;
    boolean pendingTabStripLayout;
    final BadgeDrawer badgeDrawer;
    int badgeOffset;
    final RectF badgeRect = new RectF();

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private Tab selectedTab;
    private ValueAnimator scrollAnimator;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerAdapterObserver;

    public ColorTabLayout(Context context) {
        this(context, null);
    }

    public ColorTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        this.tabStrip = new SlidingTabStrip(this, context);
        super.addView(this.tabStrip, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorTabLayout, defStyleAttr, R.style.Widget_ColorTabLayout);
        this.tabMode = a.getInt(R.styleable.ColorTabLayout_tabMode, 1);
        this.tabTextSize = a.getDimension(R.styleable.ColorTabLayout_tabTextSize, 0);
        this.defaultTextSize = this.tabTextSize;
        this.currentTextSize = this.tabTextSize;
        this.compactTextSize = a.getDimension(R.styleable.ColorTabLayout_tabCompactTextSize, this.tabTextSize);
        this.compactTextHeight = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabCompactTextHeight, LayoutParams.WRAP_CONTENT);
        this.normalTextColor = a.getColor(R.styleable.ColorTabLayout_tabTextColor, 0);
        this.selectedTextColor = a.getColor(R.styleable.ColorTabLayout_tabSelectedTextColor, 0);
        this.tabBackgroundResId = a.getResourceId(R.styleable.ColorTabLayout_tabBackground, 0);
        this.tabPaddingStart = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabPaddingStart, 0);
        this.tabPaddingTop = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabPaddingTop, 0);
        this.tabPaddingEnd = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabPaddingEnd, 0);
        this.tabPaddingBottom = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabPaddingBottom, 0);
        this.tabMaxWidth = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabMaxWidth, 0);
        this.tabSpacing = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabSpacing, 0);
        this.tabEdgeMargin = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabEdgeMargin, 0);
        this.tabStrip.setIndicatorColor(a.getColor(R.styleable.ColorTabLayout_tabIndicatorColor, 0));
        this.tabStrip.setSelectedIndicatorHeight(a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabIndicatorHeight, 0));
        this.indicatorPadding = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabIndicatorPadding, 0);
        this.indicatorWidthRatio = a.getFloat(R.styleable.ColorTabLayout_tabIndicatorWidthRatio, 1.0f);
        this.badgeOffset = a.getDimensionPixelSize(R.styleable.ColorTabLayout_tabBadgeOffset, 0);
        a.recycle();
        this.redDelta = Color.red(this.normalTextColor) - Color.red(this.selectedTextColor);
        this.greenDelta = Color.green(this.normalTextColor) - Color.green(this.selectedTextColor);
        this.blueDelta = Color.blue(this.normalTextColor) - Color.blue(this.selectedTextColor);
        this.tabTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{this.selectedTextColor, this.normalTextColor});
        // Badges look like the navigation items' hints.
        this.badgeDrawer = new BadgeDrawer(context, attrs, Styleable.Badge_, 0, R.style.Widget_ColorHintRedDot);
        // A count badge is centred on its tab's top edge: the strip keeps room above the tabs for
        // its upper half, which the strip's edge would cut off.
        this.tabStrip.setPadding(0, Math.max(this.badgeDrawer.measureBadgeHeight(2), this.badgeDrawer.measureBadgeHeight(3)) / 2, 0, 0);
    }

    /**
     * The strip fits its tabs to the width offered, so it is measured against that width rather
     * than unbounded as a scroll view's child would be; it may still come out wider and scroll.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        int width = MeasureSpec.getSize(parentWidthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
    }

    /**
     * The indicator runs along the strip's bottom edge, between the bounds the strip keeps.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.tabStrip.indicatorRight > this.tabStrip.indicatorLeft && this.tabStrip.indicatorLeft >= 0) {
            int left = this.tabStrip.getLeft();
            int bottom = this.tabStrip.getBottom();
            canvas.drawRect(left + this.tabStrip.indicatorLeft, bottom - this.tabStrip.indicatorHeight,
                    left + this.tabStrip.indicatorRight, bottom, this.tabStrip.indicatorPaint);
        }
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        tab.tabView = new ColorTabView(this, getContext());
        tab.tabView.setTab(tab);
        return tab;
    }

    /**
     * Adds the tab at the end; the first tab added is selected.
     */
    public void addTab(Tab tab) {
        addTab(tab, this.tabs.isEmpty());
    }

    private void addTab(Tab tab, boolean setSelected) {
        tab.setPosition(this.tabs.size());
        this.tabs.add(tab);
        // A new tab makes the strip fit its tabs again on the next measure.
        this.hasLaidOut = false;
        this.tabStrip.addView(tab.tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (setSelected) {
            tab.select();
        }
    }

    private void removeAllTabs() {
        this.tabStrip.removeAllViews();
        for (Tab tab : this.tabs) {
            tab.reset();
        }
        this.tabs.clear();
        this.selectedTab = null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        this.selectedListeners.add(listener);
    }

    public int getTabCount() {
        return this.tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= getTabCount() ? null : this.tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return this.selectedTab != null ? this.selectedTab.getPosition() : -1;
    }

    /**
     * Takes the tabs from the pager's page titles and keeps tabs and pages in step: a page change
     * selects its tab, a selected tab shows its page, and a new adapter or a change in its data
     * rebuilds the tabs.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager));
        PagerRefreshListener refreshListener = new PagerRefreshListener(this);
        refreshListener.markDirty();
        viewPager.addOnAdapterChangeListener(refreshListener);
        setPagerAdapter(viewPager.getAdapter());
    }

    final void setPagerAdapter(PagerAdapter adapter) {
        if (this.pagerAdapter != null && this.pagerAdapterObserver != null) {
            this.pagerAdapter.unregisterDataSetObserver(this.pagerAdapterObserver);
        }
        this.pagerAdapter = adapter;
        if (adapter != null) {
            if (this.pagerAdapterObserver == null) {
                this.pagerAdapterObserver = new PagerDataSetObserver(this);
            }
            adapter.registerDataSetObserver(this.pagerAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    final void populateFromPagerAdapter() {
        removeAllTabs();
        if (this.pagerAdapter == null) {
            return;
        }
        int count = this.pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(this.pagerAdapter.getPageTitle(i)), false);
        }
        if (this.viewPager != null && count > 0) {
            selectTab(getTabAt(Math.min(this.viewPager.getCurrentItem(), count - 1)));
        }
    }

    final void selectTab(Tab tab) {
        selectTab(tab, true);
    }

    /**
     * With updateIndicator the indicator moves to the tab (animated once a tab was selected before)
     * and the tab views take their selected states; otherwise the page scroll has done both.
     */
    final void selectTab(Tab tab, boolean updateIndicator) {
        if (tab == this.selectedTab) {
            return;
        }
        int newPosition = tab != null ? tab.getPosition() : -1;
        if (updateIndicator && newPosition != -1) {
            if (this.selectedTab == null || this.selectedTab.getPosition() == -1) {
                setScrollPosition(newPosition, 0.0f, true, true);
            } else {
                animateToTab(newPosition);
                setSelectedTabView(newPosition);
            }
        }
        this.selectedTab = tab;
        if (tab != null) {
            for (int i = this.selectedListeners.size() - 1; i >= 0; i--) {
                this.selectedListeners.get(i).onTabSelected(tab);
            }
        }
    }

    private void animateToTab(int newPosition) {
        // Before the first layout there is nothing to move from: the indicator is just placed.
        if (!isLaidOut()) {
            setScrollPosition(newPosition, 0.0f, true, true);
            return;
        }
        int duration = getAnimatorDuration(newPosition, getSelectedTabPosition());
        int startScrollX = getScrollX();
        int targetScrollX = calculateScrollXForTab(newPosition, 0.0f);
        if (startScrollX != targetScrollX) {
            if (this.scrollAnimator == null) {
                this.scrollAnimator = new ValueAnimator();
                this.scrollAnimator.setInterpolator(AnimationUtils.DEFAULT_INTERPOLATOR);
                this.scrollAnimator.addUpdateListener(new ScrollAnimatorListener(this));
            }
            this.scrollAnimator.setDuration(duration);
            this.scrollAnimator.setIntValues(startScrollX, targetScrollX);
            this.scrollAnimator.start();
        }
        this.tabStrip.animateIndicatorToPosition(newPosition, duration);
    }

    /**
     * 300 ms to a neighbouring tab, 50 ms more for each tab passed over, at most 450 ms.
     */
    static int getAnimatorDuration(int position, int fromPosition) {
        return Math.min(300 + 50 * Math.max(Math.abs(position - fromPosition) - 1, 0), 450);
    }

    /**
     * Places the indicator a fraction of the way from a tab to the next, scrolls that spot to the
     * middle, and with updateSelectedText selects the tab nearest to it.
     */
    final void setScrollPosition(int position, float positionOffset, boolean updateSelectedText, boolean updateIndicatorPosition) {
        int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= this.tabStrip.getChildCount()) {
            return;
        }
        if (updateIndicatorPosition) {
            this.tabStrip.setIndicatorPositionFromTabPosition(position, positionOffset);
        }
        if (this.scrollAnimator != null && this.scrollAnimator.isRunning()) {
            this.scrollAnimator.cancel();
        }
        scrollTo(calculateScrollXForTab(position, positionOffset), 0);
        if (updateSelectedText) {
            setSelectedTabView(roundedPosition);
        }
    }

    private int calculateScrollXForTab(int position, float positionOffset) {
        View selected = this.tabStrip.getChildAt(position);
        View next = this.tabStrip.getChildAt(position + 1);
        if (selected == null) {
            return 0;
        }
        int nextWidth = next != null ? next.getWidth() : 0;
        return selected.getLeft() + selected.getWidth() / 2 - getWidth() / 2
                + (int) ((selected.getWidth() + nextWidth) * 0.5f * positionOffset);
    }

    private void setSelectedTabView(int position) {
        for (int i = 0; i < this.tabStrip.getChildCount(); i++) {
            this.tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * A tab's text takes its colour from its selected state again, after the indicator animation
     * has set fixed colours on it.
     */
    static void updateTabTextColor(ColorTabView tabView) {
        if (tabView.customTextView != null) {
            tabView.customTextView.setTextColor(tabView.parentLayout.tabTextColors);
        }
    }

    final int dpToPx(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }
}
