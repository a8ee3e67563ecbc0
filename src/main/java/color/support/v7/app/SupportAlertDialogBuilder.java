/*
 * Each setter overwrites its fields in one AlertParams, which is built on a context themed with
 * the resolved dialog theme, and returns the builder for chaining. create() makes the dialog, has
 * the params fill in its controller, and then sets stacking and cancelability. Because the params
 * are shared, a second create() reuses everything set so far. The three list setters all write
 * params.items, so the last call's items are the ones used, while the choice flags set by earlier
 * calls stay set.
 */
package color.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * Collects a SupportAlertDialog's settings in AlertParams and applies them on create().
 */
public class SupportAlertDialogBuilder {
    private final AlertParams params;
    /**
     * Kept unresolved: SupportAlertDialog resolves it again in its constructor, so 0 still means
     * the context theme's alertDialogTheme.
     */
    private final int theme;
    private boolean stacked;

    public SupportAlertDialogBuilder(Context context) {
        // 0 means no explicit theme: the dialog theme comes from the context's alertDialogTheme
        // attribute.
        this(context, 0);
    }

    public SupportAlertDialogBuilder(Context context, int theme) {
        // Resources resolved through params.context see the dialog theme rather than the caller's
        // theme.
        this.params = new AlertParams(new ContextThemeWrapper(context,
                SupportAlertDialog.resolveDialogTheme(context, theme)));
        this.theme = theme;
    }

    public SupportAlertDialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public SupportAlertDialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    public SupportAlertDialogBuilder setView(View view) {
        params.customView = view;
        // A given view replaces any layout id and clears the padding flag.
        params.customLayoutId = 0;
        params.customViewHasPadding = false;
        return this;
    }

    public SupportAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public SupportAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public SupportAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.neutralText = text;
        params.neutralListener = listener;
        return this;
    }

    /**
     * A list of items, each with an optional summary line under it; a click reports the item and
     * dismisses the dialog.
     */
    public SupportAlertDialogBuilder setItems(CharSequence[] items, CharSequence[] summaries,
            DialogInterface.OnClickListener listener) {
        params.items = items;
        params.itemDetails = summaries;
        // ListItemClickListener calls this listener and then dismisses the dialog, unless
        // isSingleChoice is set.
        params.itemClickListener = listener;
        return this;
    }

    public SupportAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        params.items = items;
        params.checkedItem = checkedItem;
        params.itemClickListener = listener;
        // This keeps the dialog open after a click, because ListItemClickListener dismisses only
        // when isSingleChoice is false.
        params.isSingleChoice = true;
        return this;
    }

    public SupportAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            DialogInterface.OnMultiChoiceClickListener listener) {
        params.items = items;
        // May be null; MultiChoiceItemClickListener then only reports toggles and records none.
        params.checkedItems = checkedItems;
        params.multiChoiceListener = listener;
        params.isMultiChoice = true;
        return this;
    }

    public SupportAlertDialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    /**
     * The buttons stack one above the other whether or not they fit in a row.
     */
    public SupportAlertDialogBuilder setStacked() {
        stacked = true;
        return this;
    }

    public SupportAlertDialog create() {
        // For a theme of 0, resolveDialogTheme looks up alertDialogTheme on the already themed
        // params.context.
        SupportAlertDialog dialog = new SupportAlertDialog(params.context, theme);
        params.apply(dialog.alert);
        // Set after apply, so the builder's flag is the controller's final value whatever apply
        // leaves there.
        dialog.alert.stacked = stacked;
        dialog.setCancelable(params.cancelable);
        return dialog;
    }
}
