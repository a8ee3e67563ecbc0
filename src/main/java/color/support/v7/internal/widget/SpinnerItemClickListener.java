package color.support.v7.internal.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a click on a drop-down item by recording the choice, notifying the item click listener
 * and dismissing the popup.
 */
final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
	final SpinnerDropdownPopup owner;

	final ColorSpinner spinner;

	SpinnerItemClickListener(SpinnerDropdownPopup owner, ColorSpinner spinner) {
		this.owner = owner;
		this.spinner = spinner;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final int lastSelected = owner.spinner.selectedPosition;
		// animating is true only while a different item is being chosen, and it is cleared after
		// dismiss.
		owner.animating = (lastSelected != position);
		if (owner.spinner.animateSelection) {
			owner.pendingPosition = position;
			if ((lastSelected != position)) {
				// With animated selection, the spinner is laid out once with the new position and
				// then set back to the old one, so the shown child reflects the choice while
				// selectedPosition still holds the old value and pendingPosition holds the new
				// one.
				owner.spinner.setSelectedPosition(position);
				owner.spinner.performLayout();
				owner.spinner.setSelectedPosition(lastSelected);
			}
		} else {
			owner.spinner.setSelection(position);
		}
		// performItemClick receives the id from listAdapter and runs only when an item click
		// listener is set.
		if ((null != owner.spinner.itemClickListener)) {
			owner.spinner.performItemClick(view, position, owner.spinner.listAdapter.getItemId(position));
		}
		owner.dismiss();
		owner.animating = false;
	}
}
