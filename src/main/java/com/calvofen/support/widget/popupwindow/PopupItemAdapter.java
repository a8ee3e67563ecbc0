/*
 * Turns a list of PopupItem objects into popup rows for a ListView. getView inflates or reuses a
 * row and sets its minimum height and vertical padding by position, so the first and last rows get
 * extra space at the list's outer edges. initViewHolder then fills in the icon, the title margins,
 * the text colors and a text size scaled with the font setting. isEnabled passes each item's own
 * flag to the list.
 */
package com.calvofen.support.widget.popupwindow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvofen.support.util.TextScaleUtil;

import color.support.v7.res.Colors;
import color.support.v7.res.Dimens;
import color.support.v7.res.Ids;
import color.support.v7.res.Layouts;

import java.util.List;

public final class PopupItemAdapter extends BaseAdapter {
    /**
     * The items must be PopupItem instances, since isEnabled, getView and initViewHolder cast
     * them.
     */
    private List items;
    private Context context;
    private int itemPadding;
    private int edgePadding;
    private int itemMinHeight;

    public PopupItemAdapter(Context mContext, List items) {
        context = mContext;
        this.items = items;

        Resources res = mContext.getResources();
        // itemPadding is added only at the list's outer edges; edgePadding is the vertical padding
        // every row gets.
        itemPadding = res.getDimensionPixelSize(Dimens.popupItemExtraPadding);
        edgePadding = res.getDimensionPixelSize(Dimens.popupItemVerticalPadding);
        itemMinHeight = res.getDimensionPixelSize(Dimens.popupItemMinHeight);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /** A disabled item takes no clicks. */
    @Override
    public final boolean isEnabled(int position) {
        return ((PopupItem) items.get(position)).isEnabled();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            // Inflating with the parent but without attaching gives the row layout params of the
            // parent's type; measureContent needs these to be AbsListView params.
            convertView = LayoutInflater.from(context).inflate(Layouts.popupListItem, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(Ids.popupItemIcon);
            viewHolder.title = (TextView) convertView.findViewById(Ids.popupItemTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        // set item height and padding here
        if (getCount() == 1) {
            convertView.setMinimumHeight(itemMinHeight + itemPadding * 2);
            convertView.setPadding(0, edgePadding + itemPadding, 0, edgePadding + itemPadding);
        } else if (position == 0) {
            convertView.setMinimumHeight(itemMinHeight + itemPadding);
            convertView.setPadding(0, edgePadding + itemPadding, 0, edgePadding);
        } else if (position == getCount() - 1) {
            convertView.setMinimumHeight(itemMinHeight + itemPadding);
            convertView.setPadding(0, edgePadding, 0, edgePadding + itemPadding);
        } else {
            convertView.setMinimumHeight(itemMinHeight);
            convertView.setPadding(0, edgePadding, 0, edgePadding);
        }

        // The enabled flag is passed to the row and, in initViewHolder, to its title and shown
        // icon, so state-based colors follow it.
        boolean enable = ((PopupItem) items.get(position)).isEnabled();
        convertView.setEnabled(enable);
        initViewHolder(viewHolder, position, enable);

        return convertView;
    }

    /**
     * Fills a row's views from the item at position. It runs on every getView, so for a reused row
     * each property depends only on the current item.
     */
    private void initViewHolder(ItemViewHolder holder, int position, boolean enable) {
        ImageView iconView = holder.icon;
        TextView titleView = holder.title;

        /* set icon */
        PopupItem itemIcon = (PopupItem) items.get(position);

        // The title's existing LinearLayout params are changed in place, so the title's parent
        // must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView
                .getLayoutParams();
        // The icon is shown when either a drawable or a resource id is present; if both are, the
        // drawable is used.
        if (itemIcon.getIconResId() != 0 || itemIcon.getIcon() != null) {
            iconView.setVisibility(View.VISIBLE);

            // margins of title when icon is shown.
            layoutParams.leftMargin = context.getResources()
                    .getDimensionPixelSize(Dimens.popupItemTitleLeftMargin);
            layoutParams.rightMargin = context.getResources()
                    .getDimensionPixelSize(Dimens.popupItemTitleRightMargin);

            iconView.setEnabled(enable);

            // set icon image
            iconView.setImageDrawable(
                    itemIcon.getIcon() == null ? context.getResources()
                            .getDrawable(itemIcon.getIconResId()) : itemIcon.getIcon());

        } else {
            iconView.setVisibility(View.GONE);
            // margins of name when icon is missing.
            layoutParams.leftMargin = context.getResources()
                    .getDimensionPixelSize(Dimens.popupItemTitleMargin);
            layoutParams.rightMargin = context.getResources()
                    .getDimensionPixelSize(Dimens.popupItemTitleMargin);
        }

        /* set name */
        itemIcon = (PopupItem) items.get(position);
        titleView.setEnabled(enable);
        titleView.setText(itemIcon.getTitle());
        ColorStateList colorList = context.getResources().getColorStateList(Colors.popupItemTextColor);
        titleView.setTextColor(colorList);

        // scale the text size with the font scale
        int rowSize = context.getResources().getDimensionPixelSize(
                Dimens.popupItemTextSize);
        float fontScale = context.getResources().getConfiguration().fontScale;
        int fontScaleDegree = 5;
        float haveScaledSize = TextScaleUtil.scaleFontSize(rowSize, fontScale, fontScaleDegree);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, haveScaledSize);
    }
}
