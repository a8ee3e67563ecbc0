/*
 * Collects the settings of an alert dialog in public mutable fields and copies them into an
 * AlertController when apply is called, so every field should be set before apply runs. apply sets
 * the title or a custom title, the message and up to three buttons. When items, a cursor or an
 * adapter is given, it then inflates the controller's list layout, picks an adapter from the
 * choice mode and wires the item listeners onto the list. Last it installs a custom view and
 * copies gravity, the choice flags and cancelable. The multi-choice list adapter receives this
 * object and reads checkedItems from it later, while rows are built.
 */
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import color.support.v7.R;

public class AlertParams
{
  /**
   * Used for single-choice lists without a cursor and for plain lists; multi-choice lists ignore
   * it.
   */
  public ListAdapter adapter;
  public boolean applyFlag;
  public boolean cancelable;
  public DialogInterface.OnCancelListener cancelListener;
  public Cursor cursor;
  /**
   * One flag per entry in items, read by CheckedListAdapter as each row is built, so when not null
   * it must be at least as long as items.
   */
  public boolean[] checkedItems;
  public final Context context;
  /**
   * -1 by default; copied unchanged to controller.checkedItem whenever a list is built.
   */
  public int checkedItem = -1;
  public int customLayoutId;
  public int customPaddingBottom;
  public int customPaddingLeft;
  public int customPaddingRight;
  public int customPaddingTop;
  public View customView;
  /**
   * When true, apply uses the setView overload that also takes the four customPadding values;
   * otherwise those values are never passed.
   */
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
  /**
   * Optional per-item summaries for plain lists, matched to items by index; may be shorter than
   * items.
   */
  public CharSequence[] itemDetails;
  public final LayoutInflater inflater;
  /**
   * Cursor column bound to text1 in each row of a single-choice cursor list.
   */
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

  public AlertParams(Context context)
  {
    this.context = context;
    this.applyFlag = true;
    // Fetched once here and used by apply to inflate the list view.
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public void apply(AlertController controller)
  {
    // A custom title view replaces the whole title block: title, titleId and both icon fields are
    // then not applied.
    if (this.customTitleView != null)
    {
      controller.setCustomTitle(this.customTitleView);
    }
    else
    {
      if (this.title != null)
        controller.setTitle(this.title);
      if (this.iconDrawable != null)
        controller.setIcon(this.iconDrawable);
      // Icon calls run in order: drawable, then iconId; a titleId string replaces the title text.
      if (this.iconId != 0)
        controller.setIcon(this.iconId);
      if (this.titleId != 0)
        controller.setTitle(this.context.getText(this.titleId));
    }
    controller.recycleOnMeasure = this.recycleOnMeasure;
    if (this.message != null)
      controller.setMessage(this.message);
    // A button is added when it has text, an icon or both; its listener goes to setButton with a
    // null Message.
    if ((this.positiveText != null) || (this.positiveIcon != null))
      controller.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveText, this.positiveListener, null, this.positiveIcon);
    if ((this.negativeText != null) || (this.negativeIcon != null))
      controller.setButton(DialogInterface.BUTTON_NEGATIVE, this.negativeText, this.negativeListener, null, this.negativeIcon);
    if ((this.neutralText != null) || (this.neutralIcon != null))
      controller.setButton(DialogInterface.BUTTON_NEUTRAL, this.neutralText, this.neutralListener, null, this.neutralIcon);
    // The list is built only when some data source exists; which source is used depends on the
    // choice mode below.
    if ((this.items != null) || (this.cursor != null) || (this.adapter != null))
    {
      // Inflated without a parent; the cast requires the layout at controller.listLayoutId to have
      // a RecycleListView as its root.
      AlertController.RecycleListView listView = (AlertController.RecycleListView)this.inflater.inflate(controller.listLayoutId, null);
      ListAdapter listAdapter;
      // Multi-choice is checked first, so when both choice flags are true the list is
      // multi-choice; without a cursor it uses items and ignores adapter.
      if (this.isMultiChoice)
      {
        if (this.cursor == null)
          listAdapter = new CheckedListAdapter(this, this.context, controller.multiChoiceItemLayout, this.items, listView);
        else
          listAdapter = new MultiChoiceCursorAdapter(this, this.context, this.cursor, listView, controller);
      }
      else if (this.isSingleChoice)
      {
        int itemLayout = controller.singleChoiceItemLayout;
        // Single-choice source precedence is cursor, then adapter, then items, with the cursor's
        // labelColumn shown in text1.
        if (this.cursor != null)
          listAdapter = new SimpleCursorAdapter(this.context, itemLayout, this.cursor, new String[] { this.labelColumn }, new int[] { android.R.id.text1 });
        else if (this.adapter == null)
          listAdapter = new SingleChoiceAdapter(this.context, itemLayout, this.items);
        else
          listAdapter = this.adapter;
      }
      else if (this.adapter == null)
      {
        // hasTitle and hasMessage look only at the title and message fields, so a title given only
        // through titleId counts as no title and the first row gets top edge padding.
        listAdapter = new SummaryListAdapter(this.context, !TextUtils.isEmpty(this.title), !TextUtils.isEmpty(this.message), this.items, this.itemDetails);
      }
      else
      {
        listAdapter = this.adapter;
      }
      controller.adapter = listAdapter;
      controller.checkedItem = this.checkedItem;
      // itemClickListener wins over multiChoiceListener; when both are null, rows get no click
      // listener here.
      if (this.itemClickListener != null)
        listView.setOnItemClickListener(new ListItemClickListener(this, controller));
      else if (this.multiChoiceListener != null)
        listView.setOnItemClickListener(new MultiChoiceItemClickListener(this, listView, controller));
      if (this.itemSelectedListener != null)
        listView.setOnItemSelectedListener(this.itemSelectedListener);
      // Only choice lists get the custom selector, unfocusable items and a choice mode; plain
      // lists keep the list view's defaults.
      if (this.isSingleChoice)
      {
        listView.setSelector(R.drawable.list_selector);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      }
      else if (this.isMultiChoice)
      {
        listView.setSelector(R.drawable.list_selector);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      }
      controller.listView = listView;
    }
    // customView takes precedence; customLayoutId is used only when no custom view is set and the
    // id is non-zero.
    if (this.customView != null)
    {
      if (this.customViewHasPadding)
        controller.setView(this.customView, this.customPaddingLeft, this.customPaddingTop, this.customPaddingRight, this.customPaddingBottom);
      else
        controller.setView(this.customView);
    }
    else if (this.customLayoutId != 0)
    {
      controller.setView(this.customLayoutId);
    }
    // Gravity is passed even when never set, in which case it is 0.
    controller.setGravity(this.gravity);
    controller.isSingleChoice = this.isSingleChoice;
    controller.isMultiChoice = this.isMultiChoice;
    controller.cancelable = this.cancelable;
  }
}
