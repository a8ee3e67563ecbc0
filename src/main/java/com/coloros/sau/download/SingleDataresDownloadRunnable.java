/*
 * Starts a data resource download for one business code, and can override the entry's stored flag
 * word with a caller-given value before DownloadHelper.startDataresDownload reads it. The returned
 * id goes into downloadTime, and the entry is then marked downloading. None of the strategy checks
 * in DataResDownloadRunnable apply here.
 */
package com.coloros.sau.download;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.SauLogUtil;

public final class SingleDataresDownloadRunnable implements Runnable {
    private String mBusCode;
    private Context mContext;
    /**
     * Any value other than -1 replaces expectedVersion, which startDataresDownload reads as bits
     * 31 to 28.
     */
    private int mDlFlag;
    private DownloadHelper mDownloadHelper;
    private Handler mHandler;

    public SingleDataresDownloadRunnable(Context ctx, Handler handler, String busCode, int dlFlag) {
        this.mContext = ctx;
        this.mHandler = handler;
        this.mBusCode = busCode;
        this.mDownloadHelper = DownloadHelper.getInstance();
        this.mDlFlag = dlFlag;
    }

    @Override
    public final void run() {
        PowerManager.WakeLock wakeLock = ((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_download_all");
        wakeLock.acquire(10000L);
        // The result is dereferenced without a null check.
        UpgradeInfo dataResByBusiness = DbHelper.queryDataResByBusiness(this.mContext, this.mBusCode);
        // -1 keeps the stored download flag
        if (this.mDlFlag != -1) {
            dataResByBusiness.expectedVersion = this.mDlFlag;
        }
        // An empty path or code ends the run without any database change.
        if (TextUtils.isEmpty(dataResByBusiness.path) || TextUtils.isEmpty(dataResByBusiness.code)) {
            SauLogUtil.debugC("SingleDataresDownloadRunnable", "url or buscode is null");
            if (wakeLock.isHeld()) {
                wakeLock.release();
                return;
            }
            return;
        }
        // -1 is stored as downloadTime when the URL is rejected, and the entry is still marked
        // downloading.
        dataResByBusiness.downloadTime = this.mDownloadHelper.startDataresDownload(dataResByBusiness);
        DbHelper.markDataResDownloading(this.mContext, dataResByBusiness);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
