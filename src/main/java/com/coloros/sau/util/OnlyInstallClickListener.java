/*
 * Handles button clicks on the only-install dialog built by AppDialogUtil. A positive click stores
 * 1 under "<package>_<filePath>" in the dialog confirm preferences and sends message 4001 with the
 * package name in obj and arg1 set to 1. A ticked negative stores 0 and deletes the package's
 * install files and record. An unticked negative only logs, and unlike the download listener, no
 * click is reported.
 */
package com.coloros.sau.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.calvofen.support.widget.CheckBoxAlertDialog;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.service.UpdateInfo;

class OnlyInstallClickListener implements CheckBoxAlertDialog.OnSelectedListener {

    final Context context;

    final UpdateInfo appInfo;

    final Handler handler;

    OnlyInstallClickListener(Context _context, UpdateInfo info, Handler _handler) {
        context = _context;
        appInfo = info;
        handler = _handler;
    }

    @Override
    public void onSelected(int whichButton, boolean isChecked) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                SauLogUtil.debugTypeA("AppDialogUtil",
                    "only install button is clicked");
                SharedPrefManager dialogConfirmManager =
                    new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
                // Same key format as DownloadInstallClickListener, so both dialogs keep one flag
                // per package and file path pair.
                dialogConfirmManager.putInt(
                    appInfo.packageName + "_" + appInfo.filePath, 1);
                Message onlyInstallMessage =
                    handler.obtainMessage(4001);
                onlyInstallMessage.obj = appInfo.packageName;
                onlyInstallMessage.arg1 = 1;
                // handler is dereferenced on this click, so a null handler passed to showAppDialog
                // fails here rather than when the dialog is shown.
                handler.sendMessage(onlyInstallMessage);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (isChecked) {
                    SauLogUtil.debugTypeA("AppDialogUtil",
                        "cancel and checkbox is select");
                    dialogConfirmManager =
                        new SharedPrefManager(context,
                            SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
                    dialogConfirmManager.putInt(appInfo.packageName + "_" + appInfo.filePath,
                        0);
                    DbHelper.deleteInstallFiles(context, appInfo.packageName);
                    DbHelper.deletePkgRecord(context, appInfo.packageName);
                    break;
                }
                SauLogUtil.debugTypeA("AppDialogUtil",
                        "cancel is selected");
                break;
        }
    }
}
