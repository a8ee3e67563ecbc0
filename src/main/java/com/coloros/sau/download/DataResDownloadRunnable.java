/*
 * Runs one pass over the data resource entries the database reports as upgradable and starts a
 * download for each entry that clears a chain of checks. Each entry is checked in turn for
 * validity, status, due time, installed bound packages, a strategy gate (failure count, battery,
 * screen, free storage, network) and finally a push clear flag; a failed check logs its reason and
 * the loop moves to the next entry. For a started download, the id returned by DownloadHelper is
 * stored in the entry's downloadTime, and the entry is then marked downloading in the database. A
 * partial wake lock with a ten-second timeout covers the pass and is released before each return.
 */
package com.coloros.sau.download;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.util.ArrayList;

public final class DataResDownloadRunnable implements Runnable {
    private Context mContext;
    private Handler mHandler;
    private DownloadHelper mDownloadHelper;

    public DataResDownloadRunnable(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
        this.mDownloadHelper = DownloadHelper.getInstance();
    }

    @Override
    public final void run() {
        PowerManager.WakeLock wakeLock = ((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_download_all");
        // The lock times out by itself after 10000 ms, so each release is guarded by isHeld to
        // avoid releasing a lock that has already expired.
        wakeLock.acquire(10000L);
        ArrayList<UpgradeInfo> list = DbHelper.queryDataResUpgradable(this.mContext);
        // With nothing upgradable, the method only logs and releases the lock; no handler message
        // is sent.
        if (list.isEmpty()) {
            SauLogUtil.error("DataResDownloadRunnable", "nothing to be download for datares!! ");
            if (wakeLock.isHeld()) {
                wakeLock.release();
                return;
            }
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UpgradeInfo upgradeInfo = list.get(i);
            // Invalid entries are skipped without any log line.
            if (DataResUtil.isResEntryValid(upgradeInfo)) {
                // Only status 1 or 5 may proceed; every other status is logged and skipped.
                if (upgradeInfo.status == 1 || upgradeInfo.status == 5) {
                    // An entry is due when forceInstall is set or the current epoch milliseconds
                    // exceed the value held in downloadedSize; for example, a stored value of 0
                    // makes a non-forced entry due at once.
                    boolean inTime = upgradeInfo.forceInstall || System.currentTimeMillis() > upgradeInfo.downloadedSize;
                    if (inTime) {
                        // The download only goes ahead if at least one of the entry's bound
                        // packages is installed.
                        if (DataResUtil.hasInstalledPackage(this.mContext, upgradeInfo.bindPackages)) {
                            String strategyTag = "SAUStrategy";
                            Context context = this.mContext;
                            // This stays false unless every strategy check below passes; each
                            // failing branch only logs.
                            boolean allowed = false;
                            // An entry that has failed five or more times for this code and
                            // version is skipped; a count of 4 still continues to the power check.
                            if (!(upgradeInfo == null
                                    || DataResUtil.getDownloadFailTime(context, upgradeInfo.code, upgradeInfo.version) < 5)) {
                                SauLogUtil.infoTypeD(strategyTag,
                                        "skip download datares " + upgradeInfo.code + " for failed too many times");
                            } else if (!SauStrategy.isLowPower(context)) {
                                // Data resource downloads are only allowed while the screen is
                                // off.
                                if (!SauStrategy.isScreenOn(context)) {
                                    int dataAvailableMb = CommonUtil.getDataAvailableMb();
                                    boolean dataSizeEnough = false;
                                    // At least 1024 MB of free data space is required; for
                                    // example, 1023 MB is logged and the entry is skipped.
                                    if (dataAvailableMb < 1024) {
                                        SauLogUtil.infoTypeD(strategyTag,
                                                "data size not enough for datares update " + String.valueOf(dataAvailableMb));
                                    } else {
                                        dataSizeEnough = true;
                                    }
                                    if (!dataSizeEnough) {
                                        SauLogUtil.infoTypeD(strategyTag,
                                                "skip download datares " + upgradeInfo.code + " for data size");
                                    } else {
                                        int networkState = SauStrategy.getNetworkState(context);
                                        // no network, or mobile network when the entry may not use it
                                        if (networkState != 0 && (networkState != 1 || upgradeInfo.canUseOld)) {
                                            // Reaching here with state 1 means canUseOld was true,
                                            // and state 1 must also pass canDownloadInFirstDay for
                                            // the entry's updateTime; any other nonzero state is
                                            // allowed directly. A network refusal writes no
                                            // strategy log line.
                                            if (networkState != 1
                                                    || SauStrategy.canDownloadInFirstDay(context, upgradeInfo.updateTime)) {
                                                allowed = true;
                                            } else {
                                                SauLogUtil.infoTypeD(strategyTag,
                                                        "skip download datares " + upgradeInfo.code + " for firstday mobile network");
                                            }
                                        }
                                    }
                                } else {
                                    SauLogUtil.infoTypeD(strategyTag, "skip download datares " + upgradeInfo.code + " for screen on");
                                }
                            } else {
                                SauLogUtil.infoTypeD(strategyTag, "skip download datares " + upgradeInfo.code + " for power low");
                            }
                            // An allowed entry with an empty path or code is dropped silently.
                            if (!allowed) {
                                SauLogUtil.infoTypeD("DataResDownloadRunnable", "not allow download: " + upgradeInfo.code);
                            } else if (!TextUtils.isEmpty(upgradeInfo.path) && !TextUtils.isEmpty(upgradeInfo.code)) {
                                // A pending push clear flag deletes the entry instead of
                                // downloading it, and the flag is reset afterwards so a later
                                // entry with the same code is not cleared again.
                                if (DataResUtil.getPushFlag(this.mContext, upgradeInfo.code)) {
                                    SauLogUtil.warn("DataResDownloadRunnable",
                                            "found push clear flag for code " + upgradeInfo.code + " before download");
                                    DbHelper.deleteDataResItem(this.mContext, upgradeInfo.code, "push clear");
                                    DataResUtil.setPushFlag(this.mContext, upgradeInfo.code, false);
                                } else {
                                    // startDataresDownload returns -1 when it rejects the URL, and
                                    // the entry is still marked downloading with that value.
                                    upgradeInfo.downloadTime = this.mDownloadHelper.startDataresDownload(upgradeInfo);
                                    DbHelper.markDataResDownloading(this.mContext, upgradeInfo);
                                }
                            }
                        } else {
                            SauLogUtil.warn("DataResDownloadRunnable",
                                    "skip download " + upgradeInfo.code + " for nonexistent " + upgradeInfo.bindPackages);
                        }
                    } else {
                        SauLogUtil.infoTypeD("DataResDownloadRunnable",
                                "skip download code " + upgradeInfo.code + " for wrong time");
                    }
                } else {
                    SauLogUtil.infoTypeD("DataResDownloadRunnable",
                            "skip download code " + upgradeInfo.code + " for status " + upgradeInfo.status);
                }
            }
        }
        // Normal exit after the loop; the same isHeld guard applies.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
