/*
 * Shows a system-alert dialog that offers an immediate reboot and otherwise reboots on its own
 * after a countdown. show() builds the dialog, sets its window type and attributes, shows it, and
 * then starts RebootCountDownTimer. That timer and RebootClickListener read the package-visible
 * context, alertDialog and powerManager fields, so alertDialog must be assigned before the timer
 * starts. Both paths end in PowerManager.reboot.
 */
package com.coloros.sau.zip;

import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import color.support.v7.app.SupportAlertDialog;
import color.support.v7.app.SupportAlertDialogBuilder;

import com.coloros.sau.R;

public final class RebootDialog {

    final Context context;
    SupportAlertDialog alertDialog;
    final PowerManager powerManager;

    private SupportAlertDialogBuilder dialogBuilder;

    public RebootDialog(Context context) {
        this.context = context;
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
    }

    public final void show() {
        dialogBuilder = new SupportAlertDialogBuilder(this.context, R.style.AppTheme);
        dialogBuilder.setStacked();
        dialogBuilder.setPositiveButton(
                context.getResources().getString(R.string.reboot_dialog_button),
                new RebootClickListener(this));
        alertDialog = dialogBuilder.create();
        Window window = alertDialog.getWindow();
        // A system-alert window type lets the dialog be shown without an activity window behind
        // it.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams attrs = window.getAttributes();
        try {
            com.heytap.a.d.b.a(attrs, com.heytap.a.d.b.b_3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        window.setAttributes(attrs);

        alertDialog.setTitle(context.getResources().getString(R.string.reboot_dialog_msg));
        alertDialog.show();

        new RebootCountDownTimer(this).start();
    }
}
