/*
 * Starts app package downloads either for every unfinished download in the database or, when a
 * package name is given, for that single package. Each candidate is filtered by a regional
 * silent-download gate and by SauStrategy.shouldDownloadApp. The batch path also checks a
 * market-level delay and a dialog gate driven by a feature flag and shared preferences. Blocked
 * packages are marked as not updating in the database. Accepted ones go to
 * DownloadHelper.startDownload, and the DownloadInfo, now carrying its downloadId, is posted to
 * the handler as message 2005; an empty batch posts 2004 instead. A ten-second partial wake lock
 * covers the run.
 */
package com.coloros.sau.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.install.AppInstallInfo;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.oplus.settings.util.FeatureUtil;

import java.util.ArrayList;

public final class DownloadAllRunnable implements Runnable {
    private static final String TAG = "DownloadAllRunnable";
    private Context mContext;
    private Handler mHandler;
    private DownloadHelper mDownloadHelper;
    /**
     * An empty or null name selects batch mode over all unfinished downloads.
     */
    private String mPkgName;

    public DownloadAllRunnable(Context ctx, Handler handler, String pkgName) {
        this.mContext = ctx;
        this.mHandler = handler;
        this.mDownloadHelper = DownloadHelper.getInstance();
        this.mPkgName = pkgName;
    }

    @Override
    public final void run() {
        PowerManager powerManager = (PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_download_all");
        wakeLock.acquire(10000L);
        if (TextUtils.isEmpty(this.mPkgName)) {
            ArrayList<DownloadInfo> queryUnfinishedDownloads = DbHelper.queryUnfinishedDownloads(this.mContext);
            if (queryUnfinishedDownloads.isEmpty()) {
                SauLogUtil.error(TAG, "DownloadAllRunnable start but get nothing to download from database!! ");
                // Message 2004 tells the handler there was nothing to download.
                this.mHandler.sendEmptyMessage(2004);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                return;
            } else {
                int size = queryUnfinishedDownloads.size();
                // The delay check is evaluated once and reused for every entry in this pass.
                boolean isAppDownloadDelayPassed = SauStrategy.isAppDownloadDelayPassed(this.mContext);
                for (int i = 0; i < size; i++) {
                    DownloadInfo downloadInfo = queryUnfinishedDownloads.get(i);
                    if (downloadInfo != null) {
                        // Forbidden entries are only logged; their database status is left
                        // unchanged.
                        if (isForbiddenSilent(downloadInfo, this.mContext)) {
                            SauLogUtil.debugC(TAG,
                                    "DownloadAllRunnable: user don't grant to download pkg=" + downloadInfo.pkgName + ", version="
                                            + downloadInfo.version + " in Europe.");
                        } else {
                            // A startType of 0 makes startDownload hide the notification and the
                            // downloads UI entry, unless bit 31 of the value overrides this.
                            downloadInfo.startType = 0;
                            boolean canStart = false;
                            // Market level means the flag value 8 is set; for example, flags 9
                            // (binary 1001) counts, while flags 7 does not.
                            boolean isMarketLevel = (downloadInfo.flags & 8) != 0;
                            if (isMarketLevel && !isAppDownloadDelayPassed) {
                                SauLogUtil.infoTypeA(TAG,
                                        "not allow download: " + downloadInfo.pkgName + ", due to downloading delay time limit");
                                DbHelper.updateStatusUpdating(this.mContext, downloadInfo.pkgName, false);
                            } else if (!SauStrategy.shouldDownloadApp(this.mContext, downloadInfo)) {
                                SauLogUtil.infoTypeA(TAG, "not allow download: " + downloadInfo.pkgName);
                                DbHelper.updateStatusUpdating(this.mContext, downloadInfo.pkgName, false);
                            } else {
                                boolean isSilentInstallAllowed = isSilentInstallAllowed(downloadInfo);
                                // A dialog is needed when option is 1 or silent install is allowed
                                // right now.
                                boolean needPlayDialog = downloadInfo.option == 1 || isSilentInstallAllowed;
                                boolean isDownloadByDialog = FeatureUtil.isFeatureEnabled(this.mContext.getContentResolver(),
                                        "com.coloros.sau.downloadByDialog");
                                SauLogUtil.debugC(TAG, "isDownloadByDialog = " + isDownloadByDialog);
                                // The download is blocked only when all four hold: the dialog
                                // feature is enabled, force_install_switch is off, a dialog is
                                // needed, and has_pop_play_dialog is not 1.
                                if (isDownloadByDialog && !new SharedPrefManager(this.mContext, 0)
                                        .getBooleanOrDefault("force_install_switch", false) && needPlayDialog
                                        && new SharedPrefManager(this.mContext, 0).getIntOrDefault("has_pop_play_dialog", 0) != 1) {
                                    SauLogUtil.infoC(TAG,
                                            "not allow download by play dialog: " + downloadInfo.pkgName);
                                    DbHelper.updateStatusUpdating(this.mContext, downloadInfo.pkgName, false);
                                    DeepSleepReporter.onDownloadBlockedByDialog(this.mContext, downloadInfo.pkgName,
                                            downloadInfo.md5All);
                                } else {
                                    // An entry without a url or pkgName passes every gate but is
                                    // not started and is not marked as not updating.
                                    if (downloadInfo.url != null && downloadInfo.pkgName != null) {
                                        canStart = true;
                                    }
                                    if (canStart) {
                                        // The id may be -1 if startDownload rejects the URL, and
                                        // the message is still posted with that value.
                                        downloadInfo.downloadId = this.mDownloadHelper.startDownload(downloadInfo);
                                        Message message = this.mHandler.obtainMessage(2005);
                                        message.obj = downloadInfo;
                                        this.mHandler.sendMessage(message);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // In single mode the returned info is used directly, and its fields are read without a
            // null check.
            DownloadInfo queryDownloadInfo = DbHelper.queryPkgInfoNeedDownload(this.mContext, this.mPkgName);
            boolean isForbiddenSilent = isForbiddenSilent(queryDownloadInfo, this.mContext);
            if (isForbiddenSilent) {
                SauLogUtil.debugC(TAG, "DownloadAllRunnable(single): user don't grant to download pkg="
                        + queryDownloadInfo.pkgName + ", version=" + queryDownloadInfo.version + " in Europe.");
            }
            queryDownloadInfo.startType = 0;
            boolean canStart = !isForbiddenSilent && queryDownloadInfo.url != null && queryDownloadInfo.pkgName != null;
            // Here shouldDownloadApp is only consulted when PushUtil.canQuickDownloadApp refuses,
            // so a quick-download approval bypasses the strategy check. The market delay and
            // dialog gates are not applied in this path.
            if (canStart
                    && !PushUtil.canQuickDownloadApp(this.mContext, queryDownloadInfo.pkgName, queryDownloadInfo.version,
                    queryDownloadInfo.size)
                    && !SauStrategy.shouldDownloadApp(this.mContext, queryDownloadInfo)) {
                SauLogUtil.infoTypeA(TAG, "not allow download: " + queryDownloadInfo.pkgName);
                DbHelper.updateStatusUpdating(this.mContext, queryDownloadInfo.pkgName, false);
                canStart = false;
            }
            if (canStart) {
                queryDownloadInfo.downloadId = this.mDownloadHelper.startDownload(queryDownloadInfo);
                Message message = this.mHandler.obtainMessage(2005);
                message.obj = queryDownloadInfo;
                this.mHandler.sendMessage(message);
            }
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * All three must hold: the flags mark auto update, the market WLAN auto update setting is on,
     * and CommonUtil reports network type 2.
     */
    private boolean isSilentInstallAllowed(DownloadInfo downloadInfo) {
        return AppInstallInfo.isAutoUpdate(downloadInfo.flags) && SauStrategy.isMarketWlanAutoUpdateEnabled(this.mContext)
                && CommonUtil.getNetworkType(this.mContext) == 2;
    }

    /**
     * A download is forbidden only when the feature flag is on, the download is forced or silent,
     * and the user has not granted it.
     */
    private boolean isForbiddenSilent(DownloadInfo downloadInfo, Context context) {
        boolean forbidSilent = FeatureUtil.isFeatureEnabled(context.getContentResolver(), "com.colros.sau.forbidSilent");
        SauLogUtil.debugC(TAG, "isForbidSilent = " + forbidSilent);
        if (forbidSilent && isForceRequired(downloadInfo)) {
            return !isUserGrantedDownload(this.mContext, downloadInfo);
        }
        return false;
    }

    /**
     * A forceDownload of 1 or 2 counts as forced, and so does any case where silent install is
     * currently allowed.
     */
    private boolean isForceRequired(DownloadInfo downloadInfo) {
        return downloadInfo.forceDownload == 1 || downloadInfo.forceDownload == 2 || isSilentInstallAllowed(downloadInfo);
    }

    /**
     * The key is pkgName_version, for example pkg_12, and only a stored 1 counts as granted; a
     * missing key defaults to 2, which means not granted.
     */
    private static boolean isUserGrantedDownload(Context context, DownloadInfo downloadInfo) {
        return 1 == new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO).getIntOrDefault(downloadInfo.pkgName + "_" + downloadInfo.version, 2);
    }
}
