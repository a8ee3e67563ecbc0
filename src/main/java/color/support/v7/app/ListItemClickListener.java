package color.support.v7.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Reports a clicked row to the item listener; outside single choice a click also dismisses the
 * dialog.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final AlertParams params;
    final AlertController controller;

    ListItemClickListener(AlertParams params, AlertController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.itemClickListener.onClick(controller.dialog, position);
        if (!params.isSingleChoice) {
            controller.dialog.dismiss();
        }
    }
}
