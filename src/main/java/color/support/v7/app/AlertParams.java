package color.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import color.support.v7.R;

/**
 * Builder-side dialog settings; apply copies them into an AlertController in a fixed order.
 */
public class AlertParams
{
  public ListAdapter adapter;
  public boolean applyFlag;
  public boolean cancelable;
  public DialogInterface.OnCancelListener cancelListener;
  public Cursor cursor;
  public boolean[] checkedItems;
  public final Context context;
  public int checkedItem = -1;
  public int customLayoutId;
  public int customPaddingBottom;
  public int customPaddingLeft;
  public int customPaddingRight;
  public int customPaddingTop;
  public View customView;
  public boolean customViewHasPadding = false;
  public DialogInterface.OnDismissListener dismissListener;
  public boolean forceInverse = true;
  public int gravity;
  public int iconId = 0;
  public Drawable iconDrawable;
  public boolean isMultiChoice;
  public boolean isSingleChoice;
  public DialogInterface.OnClickListener itemClickListener;
  public CharSequence[] items;
  public CharSequence[] itemDetails;
  public final LayoutInflater inflater;
  public String labelColumn;
  public DialogInterface.OnKeyListener keyListener;
  public CharSequence message;
  public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
  public CharSequence neutralText;
  public DialogInterface.OnClickListener neutralListener;
  public CharSequence negativeText;
  public DialogInterface.OnClickListener negativeListener;
  public CharSequence positiveText;
  public DialogInterface.OnClickListener positiveListener;
  public boolean recycleOnMeasure;
  public AdapterView.OnItemSelectedListener itemSelectedListener;
  public int titleId = 0;
  public CharSequence title;
  public View customTitleView;
  public String valueColumn;
  public Drawable positiveIcon;
  public Drawable negativeIcon;
  public Drawable neutralIcon;

  public AlertParams(Context paramContext)
  {
    this.context = paramContext;
    this.applyFlag = true;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
  }

  public void apply(AlertController paramAlertController)
  {
    // A custom title view replaces the title text and every icon setting below.
    if (this.customTitleView != null)
    {
      paramAlertController.setCustomTitle(this.customTitleView);
    }
    else
    {
      if (this.title != null)
        paramAlertController.setTitle(this.title);
      if (this.iconDrawable != null)
        paramAlertController.setIcon(this.iconDrawable);
      // Icon calls run in order: drawable, then iconId; a titleId string replaces the title text.
      if (this.iconId != 0)
        paramAlertController.setIcon(this.iconId);
      if (this.titleId != 0)
        paramAlertController.setTitle(this.context.getText(this.titleId));
    }
    paramAlertController.recycleOnMeasure = this.recycleOnMeasure;
    if (this.message != null)
      paramAlertController.setMessage(this.message);
    // Each button is added when it has text or an icon; a null listener is passed on as is.
    if ((this.positiveText != null) || (this.positiveIcon != null))
      paramAlertController.setButton(-1, this.positiveText, this.positiveListener, null, this.positiveIcon);
    if ((this.negativeText != null) || (this.negativeIcon != null))
      paramAlertController.setButton(-2, this.negativeText, this.negativeListener, null, this.negativeIcon);
    if ((this.neutralText != null) || (this.neutralIcon != null))
      paramAlertController.setButton(-3, this.neutralText, this.neutralListener, null, this.neutralIcon);
    if ((this.items != null) || (this.cursor != null) || (this.adapter != null))
    {
      // The list layout's root must be a RecycleListView, or this cast throws.
      AlertController.RecycleListView localRecycleListView = (AlertController.RecycleListView)this.inflater.inflate(paramAlertController.listLayoutId, null);
      ListAdapter localListAdapter;
      // Multi-choice ignores adapter: a cursor wins, otherwise items feed CheckedListAdapter.
      if (this.isMultiChoice)
      {
        if (this.cursor == null)
          localListAdapter = new CheckedListAdapter(this, this.context, paramAlertController.multiChoiceItemLayout, this.items, localRecycleListView);
        else
          localListAdapter = new MultiChoiceCursorAdapter(this, this.context, this.cursor, localRecycleListView, paramAlertController);
      }
      else if (this.isSingleChoice)
      {
        int i = paramAlertController.singleChoiceItemLayout;
        // Single choice prefers the cursor, then a given adapter, then items.
        if (this.cursor != null)
          localListAdapter = new SimpleCursorAdapter(this.context, i, this.cursor, new String[] { this.labelColumn }, new int[] { 16908308 });
        else if (this.adapter == null)
          localListAdapter = new SingleChoiceAdapter(this.context, i, this.items);
        else
          localListAdapter = this.adapter;
      }
      else if (this.adapter == null)
      {
        // The flags tell SummaryListAdapter whether a header sits above the list, which changes
        // the top padding of the first row.
        localListAdapter = new SummaryListAdapter(this.context, !TextUtils.isEmpty(this.title), !TextUtils.isEmpty(this.message), this.items, this.itemDetails);
      }
      else
      {
        localListAdapter = this.adapter;
      }
      paramAlertController.adapter = localListAdapter;
      // Copied as is; -1 is the default when unset.
      paramAlertController.checkedItem = this.checkedItem;
      // Only one click listener is installed; itemClickListener wins over multiChoiceListener.
      if (this.itemClickListener != null)
        localRecycleListView.setOnItemClickListener(new ListItemClickListener(this, paramAlertController));
      else if (this.multiChoiceListener != null)
        localRecycleListView.setOnItemClickListener(new MultiChoiceItemClickListener(this, localRecycleListView, paramAlertController));
      if (this.itemSelectedListener != null)
        localRecycleListView.setOnItemSelectedListener(this.itemSelectedListener);
      if (this.isSingleChoice)
      {
        localRecycleListView.setSelector(R.drawable.list_selector);
        localRecycleListView.setItemsCanFocus(false);
        localRecycleListView.setChoiceMode(1);
      }
      else if (this.isMultiChoice)
      {
        localRecycleListView.setSelector(R.drawable.list_selector);
        localRecycleListView.setItemsCanFocus(false);
        localRecycleListView.setChoiceMode(2);
      }
      paramAlertController.listView = localRecycleListView;
    }
    // A custom view wins over customLayoutId; its padding is passed only when customViewHasPadding
    // is set.
    if (this.customView != null)
    {
      if (this.customViewHasPadding)
        paramAlertController.setView(this.customView, this.customPaddingLeft, this.customPaddingTop, this.customPaddingRight, this.customPaddingBottom);
      else
        paramAlertController.setView(this.customView);
    }
    else if (this.customLayoutId != 0)
    {
      paramAlertController.setView(this.customLayoutId);
    }
    // Copied unconditionally, so unset values still replace the controller's.
    paramAlertController.setGravity(this.gravity);
    paramAlertController.isSingleChoice = this.isSingleChoice;
    paramAlertController.isMultiChoice = this.isMultiChoice;
    paramAlertController.cancelable = this.cancelable;
  }
}
