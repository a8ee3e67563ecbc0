package com.calvofen.support.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import color.support.v7.R;
import color.support.v7.app.SupportAlertDialog;
import color.support.v7.app.SupportAlertDialogBuilder;

/**
 * An alert dialog with a title, a message and an optional "don't ask again" check box. Each
 * button reports which button it was together with the check box state.
 */
public class CheckBoxAlertDialog {
    private final SupportAlertDialog dialog;

    CheckBoxAlertDialog(SupportAlertDialog dialog) {
        this.dialog = dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Receives DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and whether the box was checked.
     */
    public interface OnSelectedListener {
        void onSelected(int whichButton, boolean isChecked);
    }

    public static class Builder {
        private final Context context;
        private final SupportAlertDialogBuilder builder;
        private final DialogInterface.OnClickListener buttonListener;
        final CheckBox checkBox;
        OnSelectedListener selectedListener;
        private SupportAlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
            this.builder = new SupportAlertDialogBuilder(context);
            this.buttonListener = new CheckBoxButtonListener(this);
            this.checkBox = new CheckBox(context);
            this.checkBox.setText(R.string.checkbox_dialog_not_ask_again);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder showCheckBox() {
            builder.setView(checkBox);
            return this;
        }

        /**
         * Adds a negative button labelled "Cancel".
         */
        public Builder setNegativeButton() {
            builder.setNegativeButton(context.getText(android.R.string.cancel), buttonListener);
            return this;
        }

        public Builder setPositiveButton(int textId) {
            builder.setPositiveButton(context.getText(textId), buttonListener);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener listener) {
            this.selectedListener = listener;
            return this;
        }

        /**
         * The alert builder underneath, for the settings this builder does not repeat.
         */
        public SupportAlertDialogBuilder getAlertBuilder() {
            return builder;
        }

        public CheckBoxAlertDialog create() {
            dialog = builder.create();
            return new CheckBoxAlertDialog(dialog);
        }

        /**
         * The dialog made by the last create(), or null before it.
         */
        public SupportAlertDialog getDialog() {
            return dialog;
        }
    }
}
