/*
 * Handles item clicks on the VAB reboot dialog by index, recording state in the vab_update
 * preferences. Index 0 reboots now, index 1 hands off to ABUpdateUtils.checkRebootCondition, and
 * index 2 only closes. In each case, a user who is a reboot type but not an install type gets a
 * toast instead. Every handled index dismisses AppDialogUtil.updateDialog and sets it to null.
 */
package com.coloros.sau.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;

import com.coloros.sau.abupdate.ABUpdateUtils;

class RebootDialogClickListener implements DialogInterface.OnClickListener {

    final Context context;

    RebootDialogClickListener(Context _context) {
        context = _context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPrefManager vabRebootManager =
                new SharedPrefManager(context, SharedPrefManager.VAB_UPDATE);
        switch (which) {
            case 0:
                // Indexes 0 and 1 clear vab_need_reboot before acting, whatever the user type.
                vabRebootManager.putBoolean("vab_need_reboot", false);
                if (AppDialogUtil.updateDialog != null) {
                    AppDialogUtil.updateDialog.dismiss();
                }
                AppDialogUtil.updateDialog = null;
                // Get current time to record as the update start time.
                if (ABUpdateUtils.isRebootUserType(context)
                        && !ABUpdateUtils.isInstallUserType(context)) {
                    ABUpdateUtils.showAbandonRebootToast(context);
                } else {
                    // Recorded as the decimal string of epoch milliseconds; for example, 1234
                    // becomes "1234".
                    long updateStartTime = System.currentTimeMillis();
                    String updateTimeStr = String.valueOf(updateStartTime);
                    CommonUtil.recordStartUpdateTime(context, updateTimeStr);
                    PowerManager powerManager =
                            (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // PowerManager.reboot requires the REBOOT permission and does not return when
                    // it succeeds.
                    powerManager.reboot("reboot");
                }
                break;
            case 1:
                vabRebootManager.putBoolean("vab_need_reboot", false);
                if (ABUpdateUtils.isRebootUserType(context)
                        && !ABUpdateUtils.isInstallUserType(context)) {
                    ABUpdateUtils.showAbandonRebootToast(context);
                } else {
                    ABUpdateUtils.checkRebootCondition(context);
                }
                if (AppDialogUtil.updateDialog != null) {
                    AppDialogUtil.updateDialog.dismiss();
                }
                AppDialogUtil.updateDialog = null;
                break;
            case 2:
                if (AppDialogUtil.updateDialog != null) {
                    AppDialogUtil.updateDialog.dismiss();
                }
                // Index 2 clears vab_need_reboot only in the toast case; otherwise the stored flag
                // is left as it was.
                if (ABUpdateUtils.isRebootUserType(context)
                        && !ABUpdateUtils.isInstallUserType(context)) {
                    ABUpdateUtils.showAbandonRebootToast(context);
                    vabRebootManager.putBoolean("vab_need_reboot", false);
                }
                AppDialogUtil.updateDialog = null;
                break;
        }
    }
}
