/*
 * View holder whose view is stretched to full width with zero height, so it takes up no vertical
 * space.
 */
package com.calvofen.support.widget;

import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

final class SpacerViewHolder extends RecyclerView.ViewHolder {
    public SpacerViewHolder(View view) {
        super(view);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
    }
}
