/*
 * Reboots the device through the owning dialog's PowerManager, with reason "reboot", when the
 * dialog's positive button is pressed.
 */
package com.coloros.sau.zip;

import android.content.DialogInterface;

final class RebootClickListener implements DialogInterface.OnClickListener {
    final RebootDialog dialog;

    RebootClickListener(RebootDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.powerManager.reboot("reboot");
    }

}
