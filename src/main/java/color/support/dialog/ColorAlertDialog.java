/*
 * Collects title, message, items, adapter and custom view, then builds a SupportAlertDialog once.
 * create inflates the select_dialog layout, fills in title, custom panel and list, and hands the
 * view to the builder. It keeps the result in a field. The cancel and dismiss methods act on that
 * dialog, and the listener classes read the package-private fields.
 */
package color.support.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import color.support.v7.R;
import color.support.v7.app.SupportAlertDialog;
import color.support.v7.app.SupportAlertDialogBuilder;

/**
 * Builds a dialog with an optional title, custom view and item list,
 * e.g. setItems(CharSequence[]...).
 */
public final class ColorAlertDialog implements DialogInterface {
    /**
     * Package-private so ItemClickListener and TitleLayoutListener can reach them.
     */
    DialogInterface.OnClickListener itemClickListener;
    TextView titleView;

    private Context context;
    private CharSequence title;

    private ListAdapter adapter;
    private CharSequence[] items;
    private int[] itemAppearances;

    private boolean hasCustomView;
    private View customView;
    private int customViewLayoutId;

    private SupportAlertDialogBuilder builder;

    /**
     * Null until create is first called.
     */
    SupportAlertDialog dialog;

    public ColorAlertDialog(Context context) {
        this.context = context;
        builder = new SupportAlertDialogBuilder(context);
    }

    /**
     * Only stored here; used in create, which wraps the arrays in a ChoiceListAdapter unless an
     * adapter field is set.
     */
    public final ColorAlertDialog setItems(CharSequence[] items,
            int[] itemAppearances,
            DialogInterface.OnClickListener clickListener) {
        this.items = items;
        this.itemAppearances = itemAppearances;
        this.itemClickListener = clickListener;
        return this;
    }

    /**
     * The message goes straight to the builder, while the title is kept and placed into the custom
     * layout.
     */
    public final ColorAlertDialog setMessage(CharSequence message) {
        this.builder.setMessage(message);
        return this;
    }

    public final ColorAlertDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public final ColorAlertDialog setCustomView(View customView) {
        this.customView = customView;
        this.hasCustomView = true;
        return this;
    }

    @Override
    public final void cancel() {
        // Before create there is no dialog, so this does nothing.
        if (this.dialog != null) {
            this.dialog.cancel();
        }
    }

    @Override
    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Builds only on the first call and returns the same dialog after that. Setters called later
     * do not change it.
     */
    public final SupportAlertDialog create() {
        if (dialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.select_dialog, null);
            titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
            titleView.setText(title);
            // An empty or null title hides the title view. Otherwise the spacer stays invisible
            // but keeps its space, and a one-shot listener sets the alignment after layout.
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                dialogView.findViewById(R.id.title_spacer).setVisibility(View.INVISIBLE);
                titleView.getViewTreeObserver().addOnGlobalLayoutListener(new TitleLayoutListener(this));
            }

            // The custom panel is filled only after setCustomView was called, and then with the
            // given view when it is not null.
            if (hasCustomView) {
                FrameLayout customViewHolder = (FrameLayout) dialogView.findViewById(R.id.custom_panel);
                if (customView != null) {
                    customViewHolder.addView(customView);
                } else {
                    customViewHolder.addView(LayoutInflater.from(context).inflate(customViewLayoutId, null));
                }
            }

            // An adapter takes priority over the item array.
            if (items != null || adapter != null) {
                ListView listView = (ListView) dialogView
                        .findViewById(R.id.select_list);
                listView.setAdapter(adapter == null ? new ChoiceListAdapter(
                        context, items, itemAppearances) : adapter);
                // Rows are clickable through this listener only when a click listener was given to
                // setItems.
                if (this.itemClickListener != null)
                    listView.setOnItemClickListener(new ItemClickListener(this));
            }

            builder.setView(dialogView);
            dialog = builder.create();
        }
        return dialog;
    }
}
