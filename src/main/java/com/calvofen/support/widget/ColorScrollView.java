/*
 * Caps its own height at a tablet-dialog maximum taken from a dimension resource. It first
 * measures as a normal ScrollView, then, only if the result is taller than that maximum, measures
 * again with the width fixed and the height set exactly to the maximum.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import color.support.v7.R;

public class ColorScrollView extends ScrollView {
    private Context context;
    public ColorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int ws, int hs){
        super.onMeasure(ws, hs);
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
        // The limit is read from resources on every measure pass, so it follows the current
        // configuration's dimension values.
        final int max = context.getResources().getDimensionPixelOffset(R.dimen.color_tablet_dialog_contentview_max_height);
        // Example: a measured height of 900 px against a maximum of 600 px re-measures at exactly
        // 600 px. Heights at or below the maximum keep the first result.
        if(measuredHeight > max){
            super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY));
        }
    }
}
