/*
 * Tab-style menu view that, in portrait, makes each visible item's badge horizontally centered
 * before the superclass measures the items. In landscape it leaves badge rules unchanged.
 */
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import color.support.v7.R;

import com.calvofen.support.util.ScreenUtil;

public class ColorTabNavigationMenuView extends ColorNavigationMenuView{
    public ColorTabNavigationMenuView(Context context) {
        this(context, (AttributeSet)null);
    }

    public ColorTabNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTabNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // in portrait, center the badge of each visible item horizontally
        if (ScreenUtil.isPortrait(this.getContext())) {
            int childCount = this.getChildCount();

            // Gone items take no space, so their badges get no rule.
            for(int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    View badge = child.findViewById(R.id.navigation_item_badge);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)badge.getLayoutParams();
                    // Adding the same rule on each measure pass overwrites the earlier value, so
                    // repeated passes do not stack.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                }
            }
        }

        // Rules are set first so this very measure pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
