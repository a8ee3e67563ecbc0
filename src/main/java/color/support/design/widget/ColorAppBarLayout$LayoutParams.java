package color.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import color.support.v7.R;

public class ColorAppBarLayout$LayoutParams extends LinearLayout.LayoutParams {
    /**
     * Params built in code start at 1. The XML constructor instead uses 0 when layout_scrollFlags
     * is absent.
     */
    int scrollFlags = 1;
    Interpolator scrollInterpolator;


    public ColorAppBarLayout$LayoutParams() {
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        super(-1, -2);
    }
    public ColorAppBarLayout$LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorAppBarLayout_LayoutParams);
        this.scrollFlags = array.getInt(R.styleable.ColorAppBarLayout_LayoutParams_layout_scrollFlags, 0);
        // Without this attribute, scrollInterpolator stays null.
        if (array.hasValue(R.styleable.ColorAppBarLayout_LayoutParams_layout_scrollInterpolator)) {
            int interpolatorId = array.getResourceId(R.styleable.ColorAppBarLayout_LayoutParams_layout_scrollInterpolator, 0);
            this.scrollInterpolator = AnimationUtils.loadInterpolator(context, interpolatorId);
        }

        // Must come after all reads, since the TypedArray must not be used after recycle.
        array.recycle();
    }

    /**
     * The copy constructors pass only the base layout values; scrollFlags stays 1 and
     * scrollInterpolator stays null.
     */
    public ColorAppBarLayout$LayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public ColorAppBarLayout$LayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public ColorAppBarLayout$LayoutParams(LinearLayout.LayoutParams source) {
        super(source);
    }


}
