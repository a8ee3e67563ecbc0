/*
 * Lays its children out in a column and gives each child its own LayoutParams, which carry scroll
 * flags and an optional scroll interpolator read from the child's XML attributes. Construction
 * fixes the vertical orientation, then passes the view to ViewElevationHelper three times: for its
 * outline, for an elevation state list built from the current elevation, and for a state list
 * animator from the attributes. Params of any other type are turned into this class's
 * LayoutParams, keeping the width, height, weight and margins their source type holds.
 */
package color.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import color.support.v7.R;

/**
 * A vertical app bar whose children carry scroll flags; a behavior such as SecondToolbarBehavior
 * reacts to the content scrolling under it. Its shadow follows android:stateListAnimator, or else
 * its elevation while enabled.
 */
public class ColorAppBarLayout extends LinearLayout {
    public ColorAppBarLayout(Context context) {
        this(context, null);
    }

    public ColorAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewElevationHelper.setBoundsOutline(this);
        // getElevation() already holds any android:elevation given in XML, because the superclass
        // constructor has read it.
        ViewElevationHelper.setElevationStateList(this, getElevation());
        ViewElevationHelper.loadStateListAnimator(this, attrs, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LinearLayout.LayoutParams) {
            return new LayoutParams((LinearLayout.LayoutParams) p);
        }
        // Margin params keep their margins, while plain params keep only their width and height
        // and get weight 0.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params pass, so addView converts any other kind through
        // generateLayoutParams above.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        /**
         * Params built in code start with flag value 1, but those inflated from XML without
         * layout_scrollFlags get 0.
         */
        int scrollFlags = 1;
        Interpolator scrollInterpolator;


        public LayoutParams() {
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the child takes the full width and the
            // height of its content.
            super(-1, -2);
        }
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorAppBarLayout_LayoutParams);
            this.scrollFlags = array.getInt(R.styleable.ColorAppBarLayout_LayoutParams_layout_scrollFlags, 0);
            // Without this attribute, scrollInterpolator stays null.
            if (array.hasValue(R.styleable.ColorAppBarLayout_LayoutParams_layout_scrollInterpolator)) {
                int interpolatorId = array.getResourceId(R.styleable.ColorAppBarLayout_LayoutParams_layout_scrollInterpolator, 0);
                this.scrollInterpolator = AnimationUtils.loadInterpolator(context, interpolatorId);
            }

            array.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LinearLayout.LayoutParams source) {
            super(source);
        }
    }
}
