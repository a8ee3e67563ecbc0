/*
 * Builds and shows the system-alert dialogs for app updates and for system package installs, and
 * records when each package's dialog was last shown. showAppDialog picks an only-install or
 * download-and-install checkbox dialog from a field of UpdateInfo and passes button clicks to a
 * listener bound to the same info and handler. showUpdateDialog builds the install or VAB reboot
 * dialog once, caches it in updateDialog, and uses a property read and written through
 * ABUpdateUtils as a lock: it does nothing while the property is non-empty, sets it to "sau"
 * before showing, and DialogDismissListener clears it. The click listeners dismiss the cached
 * dialog and null it, so the next call rebuilds it.
 */
package com.coloros.sau.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.dialog.ColorAlertDialog;
import color.support.v7.app.SupportAlertDialog;

import com.calvofen.support.widget.CheckBoxAlertDialog;
import com.coloros.sau.R;
import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.service.UpdateInfo;
import com.coloros.sau.service.ZipPopDialogInfo;
import com.coloros.sau.strategy.SauStrategy;
import com.heytap.compat.view.LayoutParamsCompat;

import java.io.File;

public final class AppDialogUtil {
    /**
     * store the latest installation dialog.
     */
    private static CheckBoxAlertDialog appDialog;

    /**
     * Package-private so the click listeners in this package can dismiss it and set it to null;
     * while it is non-null, showUpdateDialog shows it again instead of building a new one.
     */
    static SupportAlertDialog updateDialog;

    /**
     * Returns false when no app dialog has been created yet, otherwise the live showing state of
     * the most recently created one.
     */
    public static boolean isAppDialogShowing() {
        if (null != appDialog) {
            return appDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Becomes false once a listener has cleared the field, even if a dismissed dialog object still
     * exists elsewhere.
     */
    public static boolean isUpdateDialogShowing() {
        if (null != updateDialog) {
            return updateDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 展示“仅安装”和“下载安装”两类弹窗
     *
     * @param context 当前环境
     * @param info    待更新app信息
     * @param handler 消息队列
     */
    public static void showAppDialog(
        Context context, final UpdateInfo info, final Handler handler) {
        if (info == null) {
            return;
        }
        SauLogUtil.debugTypeA(
            "AppDialogUtil",
            "pkg="
                + info.packageName
                + ", isDisplayCancel="
                + info.forceUpdate
                + ", dialogType="
                + info.versionCode
                + ", newVersion="
                + info.filePath);
        // versionCode is read here as the dialog type: 2 builds the only-install dialog, 1 the
        // download-and-install dialog, and any other value shows nothing. In both, fileMd5 becomes
        // the title and downloadUrl the message.
        if (2 == info.versionCode) {
            CheckBoxAlertDialog.Builder builder =
                    new CheckBoxAlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
            builder.setTitle(info.fileMd5)
                .setMessage(info.downloadUrl)
                .showCheckBox()
                .setNegativeButton()
                .setPositiveButton(R.string.app_pop_dialog_only_install)
                .setOnSelectedListener(new OnlyInstallClickListener(context, info, handler));
            // forceUpdate true makes the dialog cancelable and false makes it non-cancelable.
            if (info.forceUpdate) {
                builder.getAlertBuilder().setCancelable(true);
            } else {
                builder.getAlertBuilder().setCancelable(false);
            }
            appDialog = builder.create();
            // The window type is set after create() and before show(), so the window is added as a
            // system alert rather than under an activity.
            builder.getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            appDialog.show();
        } else if (1 == info.versionCode) {
            // The network state is read once here. It both triggers the mobile-data note and goes
            // to the listener as the type it reports on click.
            int networkState = SauStrategy.getNetworkState(context);
            // 移动网络下追加流量提示
            if (1 == networkState) {
                // This writes into the caller's info object, which the listener also holds, so
                // later readers of downloadUrl see the appended line.
                info.downloadUrl =
                    info.downloadUrl
                        + System.lineSeparator()
                        + context
                        .getResources()
                        .getString(R.string.app_pop_dialog_append_mobile_net_text);
            }
            CheckBoxAlertDialog.Builder builder =
                    new CheckBoxAlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
            builder.setTitle(info.fileMd5)
                .setMessage(info.downloadUrl)
                .showCheckBox()
                .setNegativeButton()
                .setPositiveButton(R.string.app_pop_dialog_download_install)
                .setOnSelectedListener(new DownloadInstallClickListener(context, info, networkState, handler));
            if (info.forceUpdate) {
                builder.getAlertBuilder().setCancelable(true);
            } else {
                builder.getAlertBuilder().setCancelable(false);
            }
            appDialog = builder.create();
            builder.getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            appDialog.show();
        }
    }

    /**
     * 展示系统更新安装提示弹窗，VAB版本展示重启弹窗
     *
     * @param context 当前环境
     * @param info    更新信息
     * @param isVab   是否展示VAB重启弹窗
     */
    public static void showUpdateDialog(
        final Context context, final ZipPopDialogInfo info, final boolean isVab) {
        if (info == null) {
            return;
        }
        // A non-empty dialog property means another dialog holds the lock, and this check covers
        // both the reuse path and the build path.
        String prop_dialog = ABUpdateUtils.getVABDialogProp();
        if (!TextUtils.isEmpty(prop_dialog)) {
            SauLogUtil.debugC("AppDialogUtil",
                    "Other dialog is showing, not show update dialog");
            return;
        }
        // Reuse path: the cached dialog is shown as first built, so this info is not applied, and
        // isVab only decides whether the reboot property is set.
        if (updateDialog != null) {
            String prop = ABUpdateUtils.getVABDialogProp();
            if (!TextUtils.isEmpty(prop)) {
                SauLogUtil.debugC("AppDialogUtil",
                        "Other dialog is showing, not show update dialog");
                return;
            }
            // The lock is taken before show(); DialogDismissListener resets it to empty when the
            // dialog is dismissed.
            ABUpdateUtils.setVABDialogProp("sau");
            if (isVab) {
                ABUpdateUtils.setRebootDialogProp();
            }
            updateDialog.show();
        } else {
            SauLogUtil.debugTypeZ("AppDialogUtil", "zip=" + info.toString());

            // True when bit 0x4 or bit 0x10 of updateType is set; for example, 0x14 and 0x04 give
            // true and 0x01 gives false. It chooses the item list and the extra warning text on
            // the non-VAB path.
            boolean needReboot =
                    ((info.updateType & 4) != 0) || (
                            (info.updateType & 0x10) != 0);

            //Vab build show new Dialog
            if (isVab) {
                // VAB path: the items come from notice_vab_reboot and clicks go to
                // RebootDialogClickListener, which acts on indexes 0, 1 and 2. buttonStyles holds
                // three entries, with the first one bold.
                View viewFD = LayoutInflater.from(context).inflate(
                        R.layout.install_warn_dialog_message, null);
                TextView textViewUp = viewFD.findViewById(R.id.text_view_up);
                TextView textViewDown = viewFD.findViewById(R.id.text_view_down);
                textViewUp.setIncludeFontPadding(false);
                textViewDown.setIncludeFontPadding(false);
                textViewUp.setText(info.dialogContent);
                String[] items = context.getResources().getStringArray(R.array.notice_vab_reboot);
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme);
                ColorAlertDialog builder = new ColorAlertDialog(contextThemeWrapper);
                int[] buttonStyles = {R.style.VerticalButBoldStyle,
                        R.style.VerticalButStyle,
                        R.style.VerticalButStyle};
                builder.setMessage(context.getString(R.string.vab_reboot_dialog_content))
                        .setTitle(context.getString(R.string.vab_reboot_dialog_title));
                builder.setItems(items, buttonStyles, new RebootDialogClickListener(context));
                SupportAlertDialog dialog = builder.create();
                // Not cancelable and ignoring home and menu keys, so the user leaves it through an
                // item click, whose listener dismisses it and clears updateDialog.
                dialog.setCancelable(false);
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                ignoreMenuHomeKey(dialog.getWindow());
                updateDialog = dialog;
            } else {
                View viewFD = LayoutInflater.from(context).inflate(
                        R.layout.install_warn_dialog_message, null);
                TextView textViewUp = viewFD.findViewById(R.id.text_view_up);
                TextView textViewDown = viewFD.findViewById(R.id.text_view_down);
                textViewUp.setIncludeFontPadding(false);
                textViewDown.setIncludeFontPadding(false);
                textViewUp.setText(info.dialogContent);
                SauLogUtil.debugC("AppDialogUtil", "needreboot=" + needReboot);
                if (needReboot) {
                    textViewDown.setVisibility(View.VISIBLE);
                    textViewDown.setText(
                            context.getResources().getString(R.string.dialog_warning_install_message));
                }
                String[] items = context.getResources()
                        .getStringArray(
                                needReboot ? R.array.notice_reboot_install : R.array.notice_normal_install);
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme);
                ColorAlertDialog builder = new ColorAlertDialog(contextThemeWrapper);
                int[] buttonStyles = {R.style.VerticalButBoldStyle,
                        R.style.VerticalButStyle,
                        R.style.VerticalButStyle};
                builder.setCustomView(viewFD).setTitle(context.getString(R.string.install_notice_title));
                // dialogTitle is used as the package file path. When AB updates are supported, a
                // reboot is needed and that file is an AB package, the reboot list is replaced by
                // notice_vab_install.
                if (ABUpdateUtils.isSupportABUpdate() && !TextUtils.isEmpty(info.dialogTitle)) {
                    File packageZipFile = new File(info.dialogTitle);
                    if (needReboot && ABUpdateUtils.isABPackage(packageZipFile)) {
                        items = context.getResources().getStringArray(R.array.notice_vab_install);
                    }
                }
                builder.setItems(items, buttonStyles, new InstallWarnClickListener(context, info));
                SupportAlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                ignoreMenuHomeKey(dialog.getWindow());
                updateDialog = dialog;
            }
            // Set on both paths, so any dismissal clears the property and the next call is not
            // blocked.
            updateDialog.setOnDismissListener(new DialogDismissListener());
            // If another dialog took the property while this one was being built, the new dialog
            // stays cached but is not shown, and the next call takes the reuse path.
            String prop = ABUpdateUtils.getVABDialogProp();
            if (!TextUtils.isEmpty(prop)) {
                SauLogUtil.debugC("AppDialogUtil",
                        "Other dialog is showing, not show update dialog");
                return;
            }
            ABUpdateUtils.setVABDialogProp("sau");
            if (isVab) {
                ABUpdateUtils.setRebootDialogProp();
            }
            updateDialog.show();
        }
    }

    /**
     * Sets the compat flag that makes the window ignore home and menu keys. A failing compat call
     * is printed and the params are still written back; a null window is logged and skipped.
     */
    private static void ignoreMenuHomeKey(final Window window) {
        if (null == window) {
            SauLogUtil.infoC("AppDialogUtil", "ignoreMenuHOmeKey: window is null!");
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            LayoutParamsCompat.setHomeAndMenuKeyState(params, LayoutParamsCompat.IGNORE_HOME_MENU_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        window.setAttributes(params);
    }

    /**
     * 获取应用上次弹窗时间
     */
    public static long getDialogShowTime(Context context, String packageName, String versionName) {
        // Returns the saved time only when the version stored under "<pkg>_version" equals
        // versionName. For example, stored "2.0" and query "2.0" gives the saved time (0 if none
        // was saved), while query "2.1", an empty string or null gives 0.
        SharedPrefManager dialogShowManager =
                new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
        String lastVersion = dialogShowManager.getString(packageName + "_version");
        if (!TextUtils.isEmpty(versionName) && versionName.equals(lastVersion)) {
            return dialogShowManager.getLongOrDefault(packageName + "_showDialogTime", 0L);
        }
        return 0;
    }

    /**
     * 记录应用弹窗时间
     */
    public static void saveDialogShowTime(
        Context context, String packageName, String versionName, long showDialogTime) {
        // Writes under the same two keys that getDialogShowTime reads; each put commits on its
        // own, so the entries are saved one after the other.
        SharedPrefManager dialogShowManager =
            new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
        dialogShowManager.putLong(packageName + "_showDialogTime", showDialogTime);
        dialogShowManager.putString(packageName + "_version", versionName);
    }
}
