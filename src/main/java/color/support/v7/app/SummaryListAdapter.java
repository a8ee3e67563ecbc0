/*
 * Adapter for plain dialog lists in which each row shows an item in text1 and an optional summary
 * below it, with positions doubling as stable ids. Each getView call inflates a fresh row and adds
 * the summary_list_edge_padding dimension to rows at the list's edges, padding the top edge only
 * in dialogs with neither title nor message.
 */
package color.support.v7.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import color.support.v7.R;

public final class SummaryListAdapter extends BaseAdapter
{
  private static final int itemLayoutId = R.layout.summary_list_item;
  private Context context;
  private boolean hasMessage;
  private boolean hasTitle;
  /**
   * Summaries matched to items by index; a null array or one shorter than items is allowed.
   */
  private CharSequence[] itemDetails;
  private CharSequence[] items;

  public SummaryListAdapter(Context context, boolean hasTitle, boolean hasMessage, CharSequence[] items, CharSequence[] itemDetails)
  {
    this.hasTitle = hasTitle;
    this.hasMessage = hasMessage;
    this.context = context;
    this.items = items;
    this.itemDetails = itemDetails;
  }

  public final int getCount()
  {
    // A null items array yields an empty list.
    if (this.items == null)
      return 0;
    return this.items.length;
  }

  public final Object getItem(int position)
  {
    return getItemText(position);
  }

  private CharSequence getItemText(int position)
  {
    if (this.items == null)
      return null;
    return this.items[position];
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    LayoutInflater inflater = LayoutInflater.from(this.context);
    // A new row is inflated on every call, so the padding read below is the layout's own and the
    // extra edge padding never stacks across calls.
    View itemView = inflater.inflate(itemLayoutId, parent, false);
    TextView titleView = (TextView)itemView.findViewById(android.R.id.text1);
    TextView summaryView = (TextView)itemView.findViewById(R.id.summary);
    CharSequence itemText = getItemText(position);
    CharSequence summary = null;
    // A null array or a position past its end leaves the summary null, which hides the summary
    // view below.
    if ((this.itemDetails != null) && (position < this.itemDetails.length))
      summary = this.itemDetails[position];
    titleView.setText(itemText);
    if (TextUtils.isEmpty(summary))
    {
      summaryView.setVisibility(View.GONE);
    }
    else
    {
      summaryView.setVisibility(View.VISIBLE);
      summaryView.setText(summary);
    }
    int edgePadding = this.context.getResources().getDimensionPixelSize(R.dimen.summary_list_edge_padding);
    int paddingTop = itemView.getPaddingTop();
    int paddingLeft = itemView.getPaddingLeft();
    int paddingBottom = itemView.getPaddingBottom();
    int paddingRight = itemView.getPaddingRight();
    // Edge items get extra padding; the top edge only when no title or message sits above the list
    if (getCount() > 1)
    {
      // Example with three rows and no title or message: row 0 gains edgePadding on top and in
      // minimum height, row 1 keeps its padding, and row 2, the last, falls through to the bottom
      // padding at the end.
      if (position != -1 + getCount())
      {
        if ((!this.hasTitle) && (!this.hasMessage))
        {
          if (position == 0)
          {
            itemView.setPadding(paddingLeft, paddingTop + edgePadding, paddingRight, paddingBottom);
            itemView.setMinimumHeight(edgePadding + itemView.getMinimumHeight());
            return itemView;
          }
          itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        return itemView;
      }
    }
    else
    {
      // A count of zero returns the row untouched; a single row with no title or message gets edge
      // padding above and below and twice the extra minimum height.
      if (getCount() != 1)
        return itemView;
      if ((!this.hasTitle) && (!this.hasMessage))
      {
        itemView.setPadding(paddingLeft, edgePadding + paddingTop, paddingRight, paddingBottom + edgePadding);
        itemView.setMinimumHeight(edgePadding * 2 + itemView.getMinimumHeight());
        return itemView;
      }
    }
    // Reached by the last of several rows, or by a single row under a title or message: only the
    // bottom edge gets the extra padding.
    itemView.setPadding(paddingLeft, paddingTop, paddingRight, edgePadding + paddingBottom);
    itemView.setMinimumHeight(edgePadding + itemView.getMinimumHeight());
    return itemView;
  }
}
