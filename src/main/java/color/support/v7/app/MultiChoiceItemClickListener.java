/*
 * Runs on each row click: it reads the row's state from the list view, copies it into the caller's
 * checked array when there is one, and then reports it to the multi-choice listener.
 */
package color.support.v7.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps AlertParams.checkedItems in step with the list and reports each toggle.
 */
final class MultiChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final AlertParams params;
    final AlertController.RecycleListView listView;
    final AlertController controller;

    MultiChoiceItemClickListener(AlertParams params, AlertController.RecycleListView listView,
            AlertController controller) {
        this.params = params;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The state is taken from the list view rather than flipped here, so the array and the
        // listener agree with what the list shows.
        boolean checked = listView.isItemChecked(position);
        // Null when the items were given without a checked array. The array must be at least as
        // long as the list.
        if (params.checkedItems != null) {
            params.checkedItems[position] = checked;
        }
        params.multiChoiceListener.onClick(controller.dialog, position, checked);
    }
}
