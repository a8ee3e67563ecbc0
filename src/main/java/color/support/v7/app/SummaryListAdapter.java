package color.support.v7.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import color.support.v7.R;

/**
 * Plain list adapter; the title and message flags only decide the extra edge padding.
 */
public final class SummaryListAdapter extends BaseAdapter
{
  private static final int itemLayoutId = R.layout.summary_list_item;
  private Context context;
  private boolean hasMessage;
  private boolean hasTitle;
  private CharSequence[] itemDetails;
  private CharSequence[] items;

  public SummaryListAdapter(Context paramContext, boolean paramBoolean1, boolean paramBoolean2, CharSequence[] paramArrayOfCharSequence1, CharSequence[] paramArrayOfCharSequence2)
  {
    this.hasTitle = paramBoolean1;
    this.hasMessage = paramBoolean2;
    this.context = paramContext;
    this.items = paramArrayOfCharSequence1;
    this.itemDetails = paramArrayOfCharSequence2;
  }

  public final int getCount()
  {
    if (this.items == null)
      return 0;
    return this.items.length;
  }

  public final Object getItem(int paramInt)
  {
    return getItemText(paramInt);
  }

  private CharSequence getItemText(int paramInt)
  {
    if (this.items == null)
      return null;
    return this.items[paramInt];
  }

  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LayoutInflater localLayoutInflater = LayoutInflater.from(this.context);
    // A fresh view is inflated on every call, so the padding added below starts from the layout's
    // own values and never builds up.
    View localView = localLayoutInflater.inflate(itemLayoutId, paramViewGroup, false);
    TextView localTextView1 = (TextView)localView.findViewById(16908308);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.summary);
    CharSequence localCharSequence1 = getItemText(paramInt);
    CharSequence localCharSequence2 = null;
    // Details may be shorter than items; later positions get no summary.
    if ((this.itemDetails != null) && (paramInt < this.itemDetails.length))
      localCharSequence2 = this.itemDetails[paramInt];
    localTextView1.setText(localCharSequence1);
    // Null or empty detail text hides the summary line.
    if (TextUtils.isEmpty(localCharSequence2))
    {
      localTextView2.setVisibility(8);
    }
    else
    {
      localTextView2.setVisibility(0);
      localTextView2.setText(localCharSequence2);
    }
    int i = this.context.getResources().getDimensionPixelSize(R.dimen.summary_list_edge_padding);
    int j = localView.getPaddingTop();
    int k = localView.getPaddingLeft();
    int m = localView.getPaddingBottom();
    int n = localView.getPaddingRight();
    // Edge items get extra padding; the top edge only when no title or message sits above the list
    if (getCount() > 1)
    {
      if (paramInt != -1 + getCount())
      {
        if ((!this.hasTitle) && (!this.hasMessage))
        {
          if (paramInt == 0)
          {
            localView.setPadding(k, j + i, n, m);
            localView.setMinimumHeight(i + localView.getMinimumHeight());
            return localView;
          }
          localView.setPadding(k, j, n, m);
        }
        return localView;
      }
    }
    else
    {
      // Zero items return early; a lone item with no header gets +16 top, +16 bottom and +32
      // minimum height.
      if (getCount() != 1)
        return localView;
      if ((!this.hasTitle) && (!this.hasMessage))
      {
        localView.setPadding(k, i + j, n, m + i);
        localView.setMinimumHeight(i * 2 + localView.getMinimumHeight());
        return localView;
      }
    }
    localView.setPadding(k, j, n, i + m);
    localView.setMinimumHeight(i + localView.getMinimumHeight());
    return localView;
  }
}
