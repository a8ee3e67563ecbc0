/*
 * Tool-style menu view that measures its items itself. It splits the available width evenly among
 * the children, gives remainder pixels to the first items, and adds the horizontal inset as
 * padding to the outer items. In portrait it also places each badge and pads each title by the
 * item's slot (first, middle or last), while landscape sets the container gravity instead. The
 * bar's width is the sum of its measured visible items, and its height is whatever setItemHeight
 * stored.
 */
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.support.v7.R;

import com.calvofen.support.util.ScreenUtil;

public class ColorToolNavigationMenuView extends ColorNavigationMenuView{
    /**
     * Set by setItemHeight; used as the exact height of every child and of the bar.
     */
    private int itemHeight2;
    /**
     * Upper bound used when padding a title inside start- or end-aligned items.
     */
    private int maxItemWidth;
    /**
     * Inset on each side of the bar; added as padding to the first and last items only.
     */
    private int horizontalPadding;
    /**
     * Per-item widths for the current measure pass; it has five slots, so the layout expects at
     * most five children.
     */
    private int[] itemWidths2;
    /**
     * Margin put on the start or end side of a badge in the first or last slot.
     */
    private int itemPadding2;
    /**
     * Top margin given to every badge in portrait.
     */
    private int topMargin;

    public ColorToolNavigationMenuView(Context context) {
        this(context, (AttributeSet)null);
    }

    public ColorToolNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reads all sizes once; both constructors call it after the superclass constructor.
     */
    private void init() {
        Resources resources = this.getResources();
        this.horizontalPadding = resources.getDimensionPixelSize(R.dimen.tool_navigation_horizontal_padding);
        this.itemWidths2 = new int[5];
        this.maxItemWidth = resources.getDimensionPixelSize(R.dimen.tool_navigation_max_text_width);
        this.itemPadding2 = resources.getDimensionPixelSize(R.dimen.tool_navigation_item_margin);
        this.topMargin = resources.getDimensionPixelSize(R.dimen.tool_navigation_top_margin);
    }

    public ColorToolNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1032 px width spec with 16 px inset leaves maxWidth 1000.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - this.horizontalPadding * 2;
        final int childCount = this.getChildCount();
        int itemHeight = MeasureSpec.makeMeasureSpec(this.itemHeight2, MeasureSpec.EXACTLY);
        // With no children the loop below does nothing; with three, 1000 / 3 gives 333 each and
        // leaves a remainder of 1.
        final int average = (childCount == 0) ? maxWidth : maxWidth/childCount;
        int realdiff = maxWidth - average*childCount;
        // spread the remaining pixels over the first items
        for (int i = 0; i < childCount; i++) {
            itemWidths2[i] = average;
            // Continuing the example, 1000 over three becomes 334, 333, 333.
            if (realdiff > 0) {
                itemWidths2[i]++;
                realdiff--;
            }
        }

        // maxWidth is reset and rebuilt from the measured items, so the inset comes back: 350 +
        // 333 + 349 = 1032 in the example.
        if (ScreenUtil.isPortrait(this.getContext())) {
            maxWidth = 0;
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                TextView title = (TextView)child.findViewById(R.id.navigation_item_title);
                RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams)child.findViewById(R.id.navigation_item_badge).getLayoutParams();
                // Applied to every child, including gone ones, before the visibility check.
                badgeParams.topMargin = this.topMargin;
                // Width of the full title text, capped at maxItemWidth inside alignText.
                int textWidth = (int)title.getPaint().measureText(title.getText().toString());
                if (child.getVisibility() != View.GONE) {
                    // With one item it is centered and padded on both sides; with two or three the
                    // first aligns to start, the last to end and a middle one centers; with four
                    // or five every title centers and only the outer items get padding.
                    switch(childCount) {
                        case 1:
                            this.applyItemRule(badgeParams, 0);
                            this.alignText(textWidth, title, 0);
                            this.measureItem(child, i, this.horizontalPadding, this.horizontalPadding, itemHeight);
                            break;
                        case 2:
                        case 3:
                            if (i == 0) {
                                this.applyItemRule(badgeParams, 1);
                                this.alignText(textWidth, title, 1);
                                this.measureItem(child, i, this.horizontalPadding, 0, itemHeight);
                            } else if (i == childCount - 1) {
                                this.applyItemRule(badgeParams, 2);
                                this.alignText(textWidth, title, 2);
                                this.measureItem(child, i, 0, this.horizontalPadding, itemHeight);
                            } else {
                                this.applyItemRule(badgeParams, 0);
                                this.alignText(textWidth, title, 0);
                                this.measureItem(child, i, 0, 0, itemHeight);
                            }
                            break;
                        case 4:
                        case 5:
                            if (i == 0) {
                                this.applyItemRule(badgeParams, 0);
                                this.alignText(textWidth, title, 0);
                                this.measureItem(child, i, this.horizontalPadding, 0, itemHeight);
                            } else if (i == childCount - 1) {
                                this.applyItemRule(badgeParams, 0);
                                this.alignText(textWidth, title, 0);
                                this.measureItem(child, i, 0, this.horizontalPadding, itemHeight);
                            } else {
                                this.applyItemRule(badgeParams, 0);
                                this.alignText(textWidth, title, 0);
                                this.measureItem(child, i, 0, 0, itemHeight);
                            }
                    }

                    ViewGroup.LayoutParams childParams = child.getLayoutParams();
                    childParams.width = child.getMeasuredWidth();
                    // Only visible children add to the bar's width.
                    maxWidth += child.getMeasuredWidth();
                }
            }
        } else {
            // Landscape uses the same slots but aligns the whole item container through gravity,
            // leaving badges and title padding untouched.
            maxWidth = 0;
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                RelativeLayout container = (RelativeLayout)child.findViewById(R.id.navigation_item_container);
                if (child.getVisibility() != View.GONE) {
                    switch(childCount) {
                        case 1:
                            container.setGravity(Gravity.CENTER_HORIZONTAL);
                            this.measureItem(child, i, this.horizontalPadding, this.horizontalPadding, itemHeight);
                            break;
                        case 2:
                        case 3:
                            if (i == 0) {
                                container.setGravity(Gravity.START);
                                this.measureItem(child, i, this.horizontalPadding, 0, itemHeight);
                            } else if (i == childCount - 1) {
                                container.setGravity(Gravity.END);
                                this.measureItem(child, i, 0, this.horizontalPadding, itemHeight);
                            } else {
                                container.setGravity(Gravity.CENTER_HORIZONTAL);
                                this.measureItem(child, i, 0, 0, itemHeight);
                            }
                            break;
                        case 4:
                        case 5:
                            // Every four- and five-item layout centers its content; the inset
                            // still goes only to the outer items.
                            container.setGravity(Gravity.CENTER_HORIZONTAL);
                            if (i == 0) {
                                this.measureItem(child, i, this.horizontalPadding, 0, itemHeight);
                            } else if (i == childCount - 1) {
                                this.measureItem(child, i, 0, this.horizontalPadding, itemHeight);
                            } else {
                                this.measureItem(child, i, 0, 0, itemHeight);
                            }
                    }

                    ViewGroup.LayoutParams childParams = child.getLayoutParams();
                    childParams.width = child.getMeasuredWidth();
                    maxWidth += child.getMeasuredWidth();
                }
            }
        }
        // Reuses the exact item-height spec, so the bar resolves to itemHeight2.
        int heightSpec = itemHeight;
        // An exact spec of the summed width makes resolveSizeAndState return that sum.
        int widthSpec= MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        this.setMeasuredDimension(View.resolveSizeAndState(maxWidth, widthSpec, 0), View.resolveSizeAndState(this.itemHeight2, heightSpec, 0));
    }

    @Override
    public final void setItemHeight(int height) {
        // Takes effect on the next measure pass; this setter does not request one.
        this.itemHeight2 = height;
    }

    private boolean isRtl() {
        return this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Position 1 is the start slot, 2 the end slot and anything else the middle; each picks its
     * own rule verb, and itemPadding2 goes on the start-side margin for slot 1 or the end-side
     * margin for slot 2, mapped to left or right by layout direction.
     */
    private void applyItemRule(RelativeLayout.LayoutParams params, int position) {
        byte rule;
        if (position == 1) {
            rule = 20;
        } else if (position == 2) {
            rule = 21;
        } else {
            rule = 14;
        }

        params.addRule(rule, -1);
        if (!this.isRtl()) {
            // Example in LTR: slot 1 gets leftMargin itemPadding2 and rightMargin 0, while the
            // middle slot clears both.
            params.leftMargin = position == 1 ? this.itemPadding2 : 0;
            params.rightMargin = position == 2 ? this.itemPadding2 : 0;
        } else {
            params.rightMargin = position == 1 ? this.itemPadding2 : 0;
            params.leftMargin = position == 2 ? this.itemPadding2 : 0;
        }

    }

    /**
     * startPadding and endPadding follow layout direction and are mapped to left and right here,
     * then added to the slot width so the content area keeps its even share; e.g. 334 + 16 + 0
     * measures the first item at 350 with 16 px on its start side.
     */
    private void measureItem(View view, int index, int startPadding, int endPadding, int heightSpec) {
        int left = this.isRtl() ? endPadding : startPadding;
        int right = this.isRtl() ? startPadding : endPadding;
        view.setPadding(left, 0, right, 0);
		view.measure(MeasureSpec.makeMeasureSpec(this.itemWidths2[index] + startPadding + endPadding, MeasureSpec.EXACTLY), heightSpec);
    }

    /**
     * Alignment 0 centers with no padding; 1 and 2 align to start or end and pad that side by half
     * the gap between maxItemWidth and the capped text width.
     */
    private void alignText(int textWidth, TextView title, int alignment) {
        if (textWidth >= this.maxItemWidth) {
            textWidth = this.maxItemWidth;
        }

        switch(alignment) {
            case 0:
                title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                title.setPadding(0, 0, 0, 0);
                break;
            case 1:
                title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                // Example: maxItemWidth 200 and text 120 give 40 px of left padding in LTR, or
                // right padding in RTL.
                title.setPadding(this.isRtl() ? 0 : (this.maxItemWidth - textWidth) / 2, 0, this.isRtl() ? (this.maxItemWidth - textWidth) / 2 : 0, 0);
                break;
            case 2:
                title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                // Text wider than maxItemWidth was capped above, so this padding is never
                // negative.
                title.setPadding(this.isRtl() ? (this.maxItemWidth - textWidth) / 2 : 0, 0, this.isRtl() ? 0 : (this.maxItemWidth - textWidth) / 2, 0);
            default:
        }

    }
}
