/*
 * Shows a horizontally scrolling row of text tabs that follows a ViewPager. addTab measures each
 * label with a TextPaint, records that width in parallel lists indexed like the strip's children,
 * and appends a TextView to the TabStrip. onMeasure turns the tab count and those widths into
 * tabWidth, tabWidthLimit and tabPadding, which getTabWidth then uses to size a single tab, so
 * getTabWidth is only meaningful after a measure pass. The page-change callbacks pass scroll
 * progress to the strip and move the selected state from the previously selected tab to the new
 * one.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.support.util.TextScaleUtil;
import com.calvofen.support.util.ThemeColorUtil;

import java.util.ArrayList;

import color.support.v7.R;

public class ColorScrollingTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private TabStrip tabStrip;

    /**
     * -1 means no tab has been selected yet; onPageSelected updates it after each valid selection.
     */
    private int selectedPosition = -1;

    /**
     * Measured label width in pixels, one Integer per tab in the same order as the strip's
     * children; onMeasure and getTabWidth index it by child position.
     */
    ArrayList tabWidths;
    private ArrayList tabTextWidths;
    private ArrayList tabSubtitleWidths;

    private ArrayList tabIconWidths;

    private Drawable backgroundDrawable;

    /**
     * Base width of one tab, set by onMeasure from the tab count and available width.
     */
    int tabWidth;

    private int tabHeight;

    private int textColor;

    int indicatorHeight;

    Drawable indicatorDrawable;

    /**
     * Width given by the parent, minus the side padding when there are four or fewer tabs.
     */
    int availableWidth;

    private int tabSpacing;

    private int tabPadding;
    int tabPaddingSmall;
    int tabPaddingLarge;
    private int paddingNormal;
    private int paddingMedium;
    private int paddingLarge;

    private int tabMaxWidth;
    private int tabMinWidth;

    private Paint textPaint;

    private int maxContentWidth;

    /**
     * Lower bound that getTabWidth applies to each tab when there are more than four tabs.
     */
    int minScrollWidth;

    /**
     * Upper bound on a single tab's width. The value read in the constructor is replaced on every
     * onMeasure pass.
     */
    int tabWidthLimit;

    public ColorScrollingTabView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorScrollingTabViewStyle);
    }

    public ColorScrollingTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tabWidths = new ArrayList();
        this.tabTextWidths = new ArrayList();
        this.tabSubtitleWidths = new ArrayList();
        this.tabIconWidths = new ArrayList();

        this.backgroundDrawable = null;
        this.textColor = 0;
        this.indicatorHeight = 3;
        this.indicatorDrawable = null;
        this.tabHeight = 0;
        this.tabWidthLimit = 0;
        // Fill-viewport stretches the strip to the full visible width when the tabs are narrower
        // than the view.
        setFillViewport(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);

        this.tabWidthLimit = getResources().getDimensionPixelOffset(R.dimen.color_scrolling_action_tab_text_width);

        this.tabSpacing = getResources().getDimensionPixelSize(R.dimen.color_scrolling_action_tab_text_spacing);
        this.tabMaxWidth = getResources().getDimensionPixelSize(R.dimen.color_scrolling_max_tab_width);
        this.tabMinWidth = getResources().getDimensionPixelSize(R.dimen.color_scrolling_min_tab_width);

        this.minScrollWidth = getResources().getDimensionPixelOffset(R.dimen.color_scrolling_action_display_min_width);

        this.tabPaddingSmall = getResources().getDimensionPixelSize(R.dimen.color_scrolling_tab_padding_small);
        this.tabPaddingLarge = getResources().getDimensionPixelSize(R.dimen.color_scrolling_tab_padding_large);
        this.paddingNormal = getResources().getDimensionPixelSize(R.dimen.color_tab_padding_view_normal);
        // The normal padding grows with the user's font scale. Medium and large copy it, so
        // tabPadding gets the same value whichever branch onMeasure takes.
        this.paddingNormal = (int)TextScaleUtil.scaleFontSize(this.paddingNormal, getResources().getConfiguration().fontScale, 2);
        this.paddingMedium = this.paddingNormal;
        this.paddingLarge = this.paddingNormal;

        this.textPaint = new TextPaint();

        // Only the attributes actually present are visited, so the defaults set above remain for
        // any attribute that is missing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorScrollingTabView, defStyle, 0);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ColorScrollingTabView_backgroundView) {
                this.backgroundDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.ColorScrollingTabView_tabViewTextColor) {
                this.textColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.ColorScrollingTabView_tabViewHeight) {
                this.tabHeight = a.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.ColorScrollingTabView_tabIndicatorHeight) {
                this.indicatorHeight = a.getDimensionPixelSize(attr, 0);
            }
        }
        // The indicator is wrapped and mutated before tinting with the theme's primary color, so
        // other users of the same drawable resource keep their own state.
        this.indicatorDrawable = getResources().getDrawable(R.drawable.ic_scrolling_tab_indicator);
        int color = ThemeColorUtil.resolveThemeColor(context, R.attr.colorPrimary);
        Drawable tinted = DrawableCompat.wrap(this.indicatorDrawable);
        DrawableCompat.setTint(tinted.mutate(), color);
        this.indicatorDrawable = tinted;

        this.tabStrip = new TabStrip(this, context);
        addView(this.tabStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The background is applied only after the attribute loop, because backgroundDrawable may
        // come from the style.
        setBackgroundDrawable(this.backgroundDrawable);

        a.recycle();
    }

    /**
     * Adds a tab showing the text; the text's width decides how much room the tab asks for.
     */
    public void addTab(CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(this.textColor);
        // The paint takes the TextView's own text size, so the measured width matches the label as
        // it is drawn.
        this.textPaint.setTextSize(tab.getTextSize());
        Integer width = (int) this.textPaint.measureText(text.toString());
        // The same width goes into all three lists, which keeps them aligned by index for the
        // passes in onMeasure.
        this.tabWidths.add(width);
        this.tabTextWidths.add(width);
        this.tabSubtitleWidths.add(width);
        this.tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.availableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int childCount = this.tabStrip.getChildCount();
        int wideTabCount = 0;
        // With more than four tabs the row scrolls and gets no side padding. Otherwise
        // tabPaddingLarge is added on both sides and removed from the usable width: for example,
        // 1080 - 2 × 48 = 984.
        if (childCount > 4) {
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        } else {
            setPadding(this.tabPaddingLarge, getPaddingTop(), this.tabPaddingLarge, getPaddingBottom());
            this.availableWidth -= 2 * this.tabPaddingLarge;
        }

        final int childCnt = this.tabStrip.getChildCount();
        switch (childCnt) {
            case 1:
                this.tabWidth = this.availableWidth;
                break;

            case 2:
                this.tabWidth = (this.availableWidth / 2);
                break;

            case 3:
                this.tabWidth = (this.availableWidth / 3);
                break;

            case 4:
                this.tabWidth = (this.availableWidth / 4);
                break;

            default:
                // Beyond four tabs, tabs no longer share the width equally; each starts at the
                // minimum width and the row scrolls.
                this.tabWidth = this.tabMinWidth;
        }

        // Room left for a label inside a tab after the inner padding on both sides. Example: with
        // 3 tabs, tabWidth is 984 / 3 = 328, and with tabPaddingSmall 16 this gives 328 - 32 =
        // 296.
        int maxTabIconWidth = this.tabWidth - (childCnt > 4 ? this.tabPaddingLarge : this.tabPaddingSmall) * 2;

        // Count tabs whose content does not fit, trying each width list in turn
        int maxContentCount = 0;
        // maxContentWidth ends up as the last overflowing tab's label width plus its inner
        // padding, not the largest one.
        for (int i = 0; i < childCnt; i++) {
            if (((Integer) this.tabWidths.get(i)).intValue() > maxTabIconWidth) {
                maxContentCount++;
                this.maxContentWidth = (((Integer) this.tabWidths.get(i)).intValue() + ((childCnt > 4) ? this.tabPaddingLarge : this.tabPaddingSmall) * 2);
            }
        }

        // When the lists were filled only by addTab, they hold identical values, so a tab that
        // overflows in the first pass overflows in the later passes too.
        if (maxContentCount > 0) {
            maxContentCount = 0;
            for (int i = 0; i < childCnt; i++) {
                if (((Integer) this.tabTextWidths.get(i)).intValue() > maxTabIconWidth) {
                    maxContentCount++;
                    this.maxContentWidth = (((Integer) this.tabTextWidths.get(i)).intValue() + ((childCnt > 4) ? this.tabPaddingLarge : this.tabPaddingSmall) * 2);
                }

            }

            if (maxContentCount > 0) {
                maxContentCount = 0;
                for (int i = 0; i < childCnt; i++) {
                    if (((Integer) this.tabSubtitleWidths.get(i)).intValue() > maxTabIconWidth) {
                        maxContentCount++;
                        this.maxContentWidth = (((Integer) this.tabSubtitleWidths.get(i)).intValue() + ((childCnt > 4) ? this.tabPaddingLarge : this.tabPaddingSmall) * 2);
                    }
                }
                this.tabPadding = this.paddingLarge;
            } else {
                this.tabPadding = this.paddingMedium;
            }
        } else {
            this.tabPadding = this.paddingNormal;
        }

        // For two or three tabs, wideTabCount stays 0; the switch below ignores it for those
        // counts anyway.
        if (childCnt != 2 && childCnt != 3) {
            wideTabCount = maxContentCount;
        }

        switch (childCnt) {
            case 1:
            case 2:
            case 3:
                this.tabWidthLimit = this.tabWidth;
                break;

            case 4:
                // Exactly one overflowing tab among four gets up to min(content, tabMaxWidth), and
                // the other three share the rest. Example: available width 984 and content 320
                // give tabWidth (984 - 320) / 3 = 221 and a limit of max(984 - 663, 320) = 321, so
                // the wide tab also absorbs the rounding remainder.
                if (wideTabCount == 1) {
                    this.tabWidthLimit = Math.min(this.maxContentWidth, this.tabMaxWidth);
                    tabWidth = ((availableWidth - this.tabWidthLimit) / (childCnt - 1));
                    this.tabWidthLimit = Math.max(availableWidth - (childCnt - 1) * tabWidth, this.tabWidthLimit);
                } else {
                    this.tabWidthLimit = tabWidth;
                }
                break;

            default:
                this.tabWidth = this.tabMinWidth;
                this.tabWidthLimit = this.tabMinWidth;

                break;
        }
        // The height is forced to exactly tabHeight, which stays 0 unless the style or attributes
        // set it.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.tabHeight, View.MeasureSpec.EXACTLY));
    }

    public boolean isLayoutRtl() {
        // getLayoutDirection exists only on API levels above JELLY_BEAN; older devices are treated
        // as left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        }
        return false;
    }

    @Override
    public final void onPageScrolled(int pos, float percentage, int positionOffsetPixels) {
        int tabCount = this.tabStrip.getChildCount();
        // Positions outside the current tabs are ignored, so the strip only receives valid
        // indices.
        if ((tabCount == 0) || ( pos < 0 ) || ( pos >= tabCount )){
            return;
        }
        this.tabStrip.onTabScrolled(pos, percentage);
    }

    @Override
    public final void onPageSelected(int position) {
        int tabCount = this.tabStrip.getChildCount();

        if ((tabCount == 0) || (position < 0) || (position >= tabCount)) {
            return;
        }

        // The old selection is cleared only while its index still exists among the children.
        if ((this.selectedPosition >= 0) && (this.selectedPosition < tabCount)) {
            setTabSelected((TextView)this.tabStrip.getChildAt(this.selectedPosition), false);
        }

        TextView selectTab = (TextView)this.tabStrip.getChildAt(position);
        setTabSelected(selectTab, true);
        this.selectedPosition = position;
    }

    private static void setTabSelected(TextView view, boolean isSelected) {
        if (view != null) {
            view.setSelected(isSelected);
        }
    }

    // Width of the tab at index, clamped to the limits computed in onMeasure
    int getTabWidth(int tabCount, int index) {
        // Starts from the label width plus inner padding on both sides, chosen by tab count the
        // same way onMeasure chooses it.
        int width = ((Integer) this.tabWidths.get(index)).intValue() + (tabCount > 4 ? this.tabPaddingLarge : this.tabPaddingSmall) * 2;
        if (tabCount > 4) {
            // When there are more than four tabs, the width is clamped to the range from
            // minScrollWidth up to tabWidthLimit. The upper bound is checked first.
            if (width > this.tabWidthLimit) {
                width = this.tabWidthLimit;
            } else if (this.minScrollWidth > width) {
                width = this.minScrollWidth;
            }
        } else if (width > this.tabWidth) {
            width = this.availableWidth - this.tabWidth * (tabCount - 1);
        } else if (width > this.tabWidthLimit) {
            width = this.tabWidthLimit;
        } else if (width <= this.tabWidth) {
            width = this.tabWidth;
        }
        return width;
    }

    static boolean isDebug() {
        return false;
    }

    /**
     * Nothing here reacts to scroll state changes; only offset and selection drive the strip.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
