/*
 * Binds a cursor's rows into the multi-choice list. newView inflates the controller's multi-choice
 * row layout, and bindView sets the row's text and pushes its checked state into the list view.
 * Both column indexes are looked up once in the constructor, so the cursor must carry both named
 * columns for as long as the adapter uses it.
 */
package color.support.v7.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Multi-choice rows from a cursor: the label column gives the text, the value column (1 or not)
 * whether the row starts checked.
 */
final class MultiChoiceCursorAdapter extends CursorAdapter {
    private final AlertController controller;
    private final AlertController.RecycleListView listView;
    private final int labelIndex;
    private final int checkedIndex;

    MultiChoiceCursorAdapter(AlertParams params, Context context, Cursor cursor,
            AlertController.RecycleListView listView, AlertController controller) {
        super(context, cursor, false);
        this.controller = controller;
        this.listView = listView;
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a
        // misnamed column fails here rather than on the first bind.
        this.labelIndex = cursor.getColumnIndexOrThrow(params.labelColumn);
        this.checkedIndex = cursor.getColumnIndexOrThrow(params.valueColumn);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(labelIndex));
        // The checked state is read again on every bind: only an exact 1 checks the row. For
        // example, a value of 1 at cursor position 3 checks row 3, while 0 or 2 leaves it
        // unchecked.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(checkedIndex) == 1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the list adds the
        // row itself.
        return LayoutInflater.from(context).inflate(controller.multiChoiceItemLayout, parent, false);
    }
}
