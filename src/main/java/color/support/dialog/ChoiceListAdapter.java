/*
 * Feeds a dialog's list with one text row per item, reusing rows through a view holder. Each row
 * gets either its own text appearance or a default style, plus padding and a minimum height from
 * dimension resources. The arrays come from ColorAlertDialog.create and are read on every getView
 * call.
 */
package color.support.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import color.support.v7.R;

final class ChoiceListAdapter extends BaseAdapter {
    private static final int itemLayoutRes = R.layout.select_dialog_item;

    private Context context;
    private CharSequence[] items;
    private int[] itemAppearances;

    ChoiceListAdapter(Context ctx, CharSequence[] items, int[] itemAppearances) {
        this.context = ctx;
        this.items = items;
        this.itemAppearances = itemAppearances;
    }

    @Override
    public final int getCount() {
        // A null item array gives an empty list, not an exception.
        return items == null ? 0 : items.length;
    }

    @Override
    public final Object getItem(int position) {
        return getItemText(position);
    }

    private CharSequence getItemText(int position) {
        // getItem uses this too, so it returns null for every position when there are no items.
        return items == null ? null : items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row is inflated and its TextView is kept in a holder stored as the tag; recycled
        // rows read the holder back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            holder = new ItemViewHolder();
            holder.text = text;
            convertView.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.text.setText(getItemText(position));
        // A null appearance array leaves the layout's own text style. Otherwise it needs an entry
        // for every position, and an entry of zero or less picks the default item style.
        if(itemAppearances != null) {
            if(itemAppearances[position] > 0) {
                holder.text.setTextAppearance(context, itemAppearances[position]);
            } else {
                holder.text.setTextAppearance(context, R.style.DialogItemTextAppearance);
            }
        }
        int extraBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding_bottom_extra);
        int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding_top);
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding_left);
        int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding_bottom);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding_right);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_min_height);
        // With a single item, padding and minimum height are left as they were. With three items,
        // only position 2 gets paddingBottom + extraBottomPadding and minHeight +
        // extraBottomPadding.
        if (getCount()>1) {
            if (position == getCount()-1) {
                // the last item gets extra bottom space
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + extraBottomPadding);
                convertView.setMinimumHeight(minHeight + extraBottomPadding);
            } else {
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                convertView.setMinimumHeight(minHeight);
            }
        }

        return convertView;
    }
}
