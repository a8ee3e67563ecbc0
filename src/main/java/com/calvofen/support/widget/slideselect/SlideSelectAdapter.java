/*
 * Builds slide-select rows from a list of strings by inflating slide_select_item. Rows are reused
 * through an ItemViewHolder kept in the view tag. Each row gets its text, plus a minimum height
 * and a text size when those are positive. ColorSlideSelectView sets the minimum height again just
 * before the list is bound.
 */
package com.calvofen.support.widget.slideselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import color.support.v7.res.Ids;
import color.support.v7.res.Layouts;

import java.util.ArrayList;

public final class SlideSelectAdapter
        extends ArrayAdapter {
    private ArrayList items;
    private Context context;
    private int minItemHeight;
    private int textSize;

    public SlideSelectAdapter(Context context, int resource, ArrayList items,
                              Integer minItemHeight, Integer textSize) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.minItemHeight = minItemHeight;
        this.textSize = textSize;
    }

    public final void setMinItemHeight(Integer minItemHeight) {
        this.minItemHeight = minItemHeight;
    }

    public final int getCount() {
        // Counts the same list handed to the constructor, so changes to that list are reflected
        // here.
        return items.size();
    }

    /**
     * Ids are the positions themselves, and hasStableIds reports them as stable.
     */
    public final long getItemId(int position) {
        return position;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layouts.slide_select_item, parent, false);
            holder = new ItemViewHolder(this, (byte) 0);
            holder.label = convertView.findViewById(Ids.slide_select_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // A recycled view without a holder tag is returned as it is.
        if (holder != null) {
            // Each item is cast to CharSequence, so the list must hold text.
            holder.label.setText((CharSequence) items.get(position));
            if (minItemHeight > 0)
                convertView.setMinimumHeight(minItemHeight);
            // The one-argument setTextSize uses scaled pixels, so the 16 passed by the view means
            // 16sp.
            if (textSize > 0)
                holder.label.setTextSize(textSize);
        }
        return convertView;
    }
}
