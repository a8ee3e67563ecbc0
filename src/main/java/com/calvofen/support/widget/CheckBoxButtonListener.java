package com.calvofen.support.widget;

import android.content.DialogInterface;

/**
 * Passes a button click of the check box dialog on with the check box state.
 */
final class CheckBoxButtonListener implements DialogInterface.OnClickListener {
    final CheckBoxAlertDialog.Builder builder;

    CheckBoxButtonListener(CheckBoxAlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (builder.selectedListener != null) {
            builder.selectedListener.onSelected(which, builder.checkBox.isChecked());
        }
    }
}
