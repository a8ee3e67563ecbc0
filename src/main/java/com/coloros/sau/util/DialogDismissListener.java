/*
 * Clears the dialog property on dismissal, releasing the lock that showUpdateDialog takes before
 * showing.
 */
package com.coloros.sau.util;

import android.content.DialogInterface;

import com.coloros.sau.abupdate.ABUpdateUtils;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        ABUpdateUtils.setVABDialogProp("");
    }
}
