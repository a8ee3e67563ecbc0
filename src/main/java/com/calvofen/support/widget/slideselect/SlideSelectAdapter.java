package com.calvofen.support.widget.slideselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import color.support.v7.res.Ids;
import color.support.v7.res.Layouts;

import java.util.ArrayList;

/**
 * Adapter for slide-select rows that applies a minimum row height and text size only when they are
 * positive.
 */
public final class SlideSelectAdapter
        extends ArrayAdapter {
    private ArrayList items;
    private Context context;
    private int minItemHeight;
    private int textSize;

    public SlideSelectAdapter(Context paramContext, int paramInt, ArrayList paramArrayList,
                              Integer paramInteger1, Integer paramInteger2) {
        // The layout id only reaches ArrayAdapter, while getView inflates slide_select_item. The
        // same list backs both, so getCount follows its size.
        super(paramContext, paramInt, paramArrayList);
        items = paramArrayList;
        context = paramContext;
        minItemHeight = paramInteger1;
        textSize = paramInteger2;
    }

    public final void setMinItemHeight(Integer paramInteger) {
        minItemHeight = paramInteger;
    }

    public final int getCount() {
        return items.size();
    }

    /**
     * IDs equal positions, so inserting or removing items shifts them.
     */
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ItemViewHolder holder;
        // New rows cache their TextView in the tag, and recycled rows reuse it.
        if (paramView == null) {
            LayoutInflater localLayoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
            paramView = localLayoutInflater.inflate(Layouts.slide_select_item, paramViewGroup, false);
            holder = new ItemViewHolder(this, (byte) 0);
            holder.label = (TextView) paramView.findViewById(Ids.slide_select_item_text);
            paramView.setTag(holder);
        } else {
            holder = (ItemViewHolder) paramView.getTag();
        }
        if (holder != null) {
            holder.label.setText((CharSequence) items.get(paramInt));
            // Zero or negative values leave the row height and text size untouched.
            // setTextSize(float) takes sp.
            if (minItemHeight > 0)
                paramView.setMinimumHeight(minItemHeight);
            if (textSize > 0)
                holder.label.setTextSize(textSize);
        }
        return paramView;
    }
}
