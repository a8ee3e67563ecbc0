/*
 * Handles item clicks on the non-VAB install dialog by index in its item list. Each of the three
 * handled indexes reports the click with code 1, 2 or 3. The same code is stored under
 * dialog_notify_install_type in the has-update preferences: always for indexes 1 and 2, and for
 * index 0 only when the upgrade service intent resolves. Index 0 starts that service and index 1
 * schedules the setup alarm; all three then dismiss AppDialogUtil.updateDialog and set it to null,
 * so the next showUpdateDialog builds a fresh dialog.
 */
package com.coloros.sau.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.coloros.sau.service.ZipPopDialogInfo;
import com.coloros.sau.strategy.SauStrategy;

class InstallWarnClickListener implements DialogInterface.OnClickListener {

    final Context context;
    final ZipPopDialogInfo updateInfo;

    InstallWarnClickListener(Context _context, ZipPopDialogInfo info) {
        context = _context;
        updateInfo = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                DeepSleepReporter.reportZipDialogClick(context, updateInfo, 1);
                Intent implicitIntent = new Intent();
                implicitIntent.setAction("oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE");
                // The implicit action is turned into an explicit intent. When none is found, the
                // service is not started and the install type is not written.
                Intent explicitIntent = CommonUtil.getExplicitIntent(context, implicitIntent);
                if (explicitIntent != null) {
                    //记录当前点击的事件type
                    SharedPrefManager dialogConfirmManager =
                            new SharedPrefManager(context,
                                    SharedPrefManager.HAS_UPDATE_INFO);
                    dialogConfirmManager.putInt(
                            "dialog_notify_install_type",
                            1);
                    context.startService(explicitIntent);
                } else {
                    SauLogUtil.warn(
                            "AppDialogUtil", "startSetupService fail!!! because setupIntent == null");
                }
                // Dismissing fires DialogDismissListener, which clears the dialog property; the
                // null write below then forces a rebuild on the next show.
                if (AppDialogUtil.updateDialog != null) {
                    AppDialogUtil.updateDialog.dismiss();
                }
                AppDialogUtil.updateDialog = null;
                break;
            case 1:
                DeepSleepReporter.reportZipDialogClick(context, updateInfo, 2);
                // 记录当前点击的事件type
                SharedPrefManager dialogConfirmManager =
                        new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
                dialogConfirmManager.putInt(
                        "dialog_notify_install_type",
                        2);
                SauStrategy.scheduleZipSetupAlarm(context);
                if (AppDialogUtil.updateDialog != null) {
                    AppDialogUtil.updateDialog.dismiss();
                }
                AppDialogUtil.updateDialog = null;
                break;
            case 2:
                DeepSleepReporter.reportZipDialogClick(context, updateInfo, 3);
                // 记录当前点击的事件type
                dialogConfirmManager =
                        new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
                dialogConfirmManager.putInt(
                        "dialog_notify_install_type",
                        3);
                if (AppDialogUtil.updateDialog != null) {
                    AppDialogUtil.updateDialog.dismiss();
                }
                AppDialogUtil.updateDialog = null;
                break;
        }
    }
}
