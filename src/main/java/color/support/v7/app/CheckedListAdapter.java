/*
 * Array adapter for multi-choice lists built from items, showing each one in text1 and marking
 * rows checked in the list view from the owner's checkedItems as they are built.
 */
package color.support.v7.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class CheckedListAdapter extends ArrayAdapter
{
  final AlertController.RecycleListView listView;
  final AlertParams owner;

  CheckedListAdapter(AlertParams owner, Context context, int itemLayout, CharSequence[] items, AlertController.RecycleListView listView)
  {
    super(context, itemLayout, android.R.id.text1, items);
    this.owner = owner;
    this.listView = listView;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View itemView = super.getView(position, convertView, parent);
    // Rows are only ever set checked here, never unchecked; a null array leaves the list's own
    // check state alone.
    if ((this.owner.checkedItems != null) && (this.owner.checkedItems[position]))
      this.listView.setItemChecked(position, true);
    return itemView;
  }
}
