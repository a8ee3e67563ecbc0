/*
 * Starts the download of one app identified by a code. It looks up the DownloadInfo for that code
 * and start type, hands it to DownloadHelper.startDownload, and posts it with the returned id to
 * the handler as message 2005. Unlike DownloadAllRunnable, it runs no strategy, delay or dialog
 * checks. A ten-second partial wake lock covers the work and is released before each return.
 */
package com.coloros.sau.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.SauLogUtil;

public final class SingleAppDownloadRunnable implements Runnable {
    private static final String TAG = "SingleAppDownloadRunnable";
    private String mAppCode;
    private Context mContext;
    private DownloadHelper mDownloadHelper;
    private Handler mHandler;
    private int mStartType;

    public SingleAppDownloadRunnable(Context ctx, Handler handler, String appCode) {
        // The default start type is 1, and it is passed to the database lookup.
        this(ctx, handler, appCode, 1);
    }

    public SingleAppDownloadRunnable(Context ctx, Handler handler, String appCode, int startType) {
        this.mContext = ctx;
        this.mHandler = handler;
        this.mDownloadHelper = DownloadHelper.getInstance();
        this.mAppCode = appCode;
        this.mStartType = startType;
    }

    @Override
    public final void run() {
        PowerManager.WakeLock wakeLock = ((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_single_app_download");
        wakeLock.acquire(10000L);
        // An empty code returns without any log line or handler message.
        if (TextUtils.isEmpty(this.mAppCode)) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                return;
            }
            return;
        }
        DownloadInfo queryDownloadInfoWithType = DbHelper.queryDownloadInfoWithType(this.mContext, this.mAppCode, this.mStartType);
        // A missing row, url or pkgName is logged, and no message is posted.
        if (queryDownloadInfoWithType == null || queryDownloadInfoWithType.url == null || queryDownloadInfoWithType.pkgName == null) {
            SauLogUtil.infoTypeA(TAG, "cannot download " + String.valueOf(this.mAppCode));
            if (wakeLock.isHeld()) {
                wakeLock.release();
                return;
            }
            return;
        }
        // The id can be -1 when the URL is rejected, and the message is posted all the same.
        queryDownloadInfoWithType.downloadId = this.mDownloadHelper.startDownload(queryDownloadInfoWithType);
        Message message = this.mHandler.obtainMessage(2005);
        message.obj = queryDownloadInfoWithType;
        this.mHandler.sendMessage(message);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
