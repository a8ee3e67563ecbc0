/*
 * Handles button clicks on the download-and-install dialog built by AppDialogUtil. A positive
 * click reports the click, stores 1 under "<package>_<filePath>" in the dialog confirm preferences
 * and sends message 2006 carrying the package name to the handler. A negative click with the
 * checkbox ticked stores 0 and deletes the package's install files and database record, while an
 * unticked negative only logs.
 */
package com.coloros.sau.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.calvofen.support.widget.CheckBoxAlertDialog;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.service.UpdateInfo;

class DownloadInstallClickListener implements CheckBoxAlertDialog.OnSelectedListener {

    final Context context;

    final UpdateInfo appInfo;

    /**
     * The network state AppDialogUtil read when it built the dialog, passed unchanged to the click
     * report.
     */
    final int installType;

    final Handler handler;

    DownloadInstallClickListener(Context _context, UpdateInfo info, int type, Handler _handler) {
        context = _context;
        appInfo = info;
        installType = type;
        handler = _handler;
    }

    @Override
    public void onSelected(int whichButton, boolean isChecked) {
        // Any button index other than positive or negative matches no case and does nothing.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                DeepSleepReporter.reportDownloadInstallClick(context, appInfo.packageName, appInfo.filePath,
                    installType);
                SauLogUtil.debugTypeA("AppDialogUtil",
                    "download install button is clicked");
                SharedPrefManager dialogConfirmManager =
                    new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
                dialogConfirmManager.putInt(
                    appInfo.packageName + "_" + appInfo.filePath, 1);
                // handler is dereferenced here, so it must be non-null by the time a positive
                // click arrives.
                Message downloadInstallMessage =
                    handler.obtainMessage(2006);
                downloadInstallMessage.obj = appInfo.packageName;
                handler.sendMessage(downloadInstallMessage);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Without the tick, cancel writes nothing and deletes nothing.
                if (isChecked) {
                    SauLogUtil.debugTypeA("AppDialogUtil",
                        "cancel and checkbox is select");
                    // 记录当前点击的事件type
                    dialogConfirmManager =
                        new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
                    dialogConfirmManager
                        .putInt(appInfo.packageName + "_" + appInfo.filePath, 0);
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
