/*
 * Fetches the pending zip update from the database and, if it is allowed, starts its download and
 * records the download id in shared preferences under the zip name. PushUtil.canQuickDownloadZip
 * is asked first, and SauStrategy.shouldDownloadZip is consulted only if it refuses. When no zip
 * is pending, message 5002 is posted to the handler. A ten-second partial wake lock covers the
 * work.
 */
package com.coloros.sau.download;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

public final class ZipDownloadAllRunnable implements Runnable {
    private final Context mContext;
    private final Handler mHandler;
    private final DownloadHelper mDownloadHelper;

    public ZipDownloadAllRunnable(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
        this.mDownloadHelper = DownloadHelper.getInstance();
    }

    @Override
    public final void run() {
        PowerManager.WakeLock wakeLock = ((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_download_all");
        wakeLock.acquire(10000L);
        ZipVersionInfo queryZipUpdateInfo = DbHelper.queryZipUpdateInfo(this.mContext);
        if (queryZipUpdateInfo == null) {
            SauLogUtil.error("ZipDownloadAllRunnable", "ZipDownloadAllRunnable start but get nothing to download from database!! ");
            // Message 5002 tells the handler there was no zip to download.
            this.mHandler.sendEmptyMessage(5002);
            if (wakeLock.isHeld()) {
                wakeLock.release();
                return;
            }
            return;
        }
        // The zip is skipped only when both the quick-download check and the strategy check refuse
        // it.
        if (!PushUtil.canQuickDownloadZip(this.mContext, queryZipUpdateInfo.newVer, queryZipUpdateInfo.zipSize)
                && !SauStrategy.shouldDownloadZip(this.mContext, queryZipUpdateInfo)) {
            SauLogUtil.infoTypeZ("ZipDownloadAllRunnable", "zip not allow download: " + queryZipUpdateInfo.zipName);
            if (wakeLock.isHeld()) {
                wakeLock.release();
                return;
            }
            return;
        }
        // The zip directory is cleared here, and startZipDownload clears it once more before it
        // enqueues.
        CommonUtil.clearZipDir(this.mContext);
        long startZipDownload = this.mDownloadHelper.startZipDownload(queryZipUpdateInfo);
        SauLogUtil.debugC("ZipDownloadAllRunnable", " downloadId = " + String.valueOf(startZipDownload));
        queryZipUpdateInfo.downloadId = startZipDownload;
        // The id is stored keyed by zipName. -1 is stored when the URL is rejected.
        new SharedPrefManager(this.mContext, SharedPrefManager.PACKAGES_DOWNLOAD_ID).putLong(queryZipUpdateInfo.zipName, queryZipUpdateInfo.downloadId);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
