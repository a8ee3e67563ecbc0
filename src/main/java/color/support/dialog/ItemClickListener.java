/*
 * Hands a list row click to the dialog's OnClickListener, passing the row position.
 */
package color.support.dialog;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ColorAlertDialog dialog;

    ItemClickListener(ColorAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // dialog.dialog is the built SupportAlertDialog, which is the interface passed to the
        // callback.
        dialog.itemClickListener.onClick(dialog.dialog, position);
    }
}
