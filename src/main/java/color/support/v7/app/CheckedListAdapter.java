package color.support.v7.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Array adapter over the items that also pushes the initial checked state into the list.
 */
final class CheckedListAdapter extends ArrayAdapter
{
  final AlertController.RecycleListView listView;
  final AlertParams owner;

  CheckedListAdapter(AlertParams paramAlertParams, Context paramContext, int paramInt, CharSequence[] paramArrayOfCharSequence, AlertController.RecycleListView paramRecycleListView)
  {
    super(paramContext, paramInt, 16908308, paramArrayOfCharSequence);
    this.owner = paramAlertParams;
    this.listView = paramRecycleListView;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView = super.getView(paramInt, paramView, paramViewGroup);
    // checkedItems must cover every position or this throws; rows are only ever marked checked
    // here, never cleared.
    if ((this.owner.checkedItems != null) && (this.owner.checkedItems[paramInt]))
      this.listView.setItemChecked(paramInt, true);
    return localView;
  }
}
