/*
 * Decides after a screen-off event whether a delayed upgrade pass is worth scheduling. It records
 * the screen-off time and then checks three sources in turn: unfinished app downloads, the pending
 * zip update, and upgradable data resources, each filtered by the current network state. If none
 * qualifies it stops. Otherwise it sets one non-waking alarm that starts the upgrade service, with
 * a boolean extra for each source that qualified.
 */
package com.coloros.sau.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.download.DownloadHelper;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.android.providers.downloads.DownloadInfoData;

import java.util.ArrayList;

final class ScreenOffAlarmThread extends Thread {
    private Context context;

    ScreenOffAlarmThread(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void run() {

        // Thread.run only calls a Runnable target, and none was passed to the constructor, so this
        // call does nothing.
        super.run();
        // Low power returns before anything is recorded, so the screen-off time below is not
        // updated in that case.
        if (SauStrategy.isLowPower(this.context)) {
            SauLogUtil.infoC("SAUStrategy", "low power, do not set alarm");
            return;
        }

        SharedPrefManager setting = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO);

        // Saved before the network check, so the time is recorded even when network state 0 ends
        // the method.
        setting.putLong("zip_last_screenoff_time",
                System.currentTimeMillis());

        // whether an unfinished app download is allowed on the current network
        boolean isHasAppCanDownload = false;
        int networkState = SauStrategy.getNetworkState(this.context);
        if (networkState == 0) {
            return;
        }
        ArrayList<DownloadInfo> appList = DbHelper
                .queryUnfinishedDownloads(this.context);
        if (!appList.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                DownloadInfo appInfo = (DownloadInfo) appList.get(i);
                int downloadType = appInfo.forceDownload;
                // forceDownload 1 qualifies only with network state 2, and 2 qualifies with state
                // 1 or 2; any other value never qualifies. The first match stops the scan.
                if ((downloadType == 1 && networkState == 2)
                        || (downloadType == 2 && (networkState == 2 || networkState == 1))) {
                    isHasAppCanDownload = true;
                    break;
                }
            }
        }

        //determine if it has av
        boolean hasAppUpdate = false;
        // && binds tighter than ||, so this reads as a qualifying app download AND (an existing
        // download task OR the app download delay having passed).
        if (isHasAppCanDownload && DbHelper.hasAnyDownloadTask(this.context) ||
                isHasAppCanDownload && SauStrategy.isAppDownloadDelayPassed(this.context)) {
            hasAppUpdate = true;
        }


        //determine is zip av or download
        ZipVersionInfo zipInfo = DbHelper.queryZipUpdateInfo(this.context);
        boolean hasZipUpdate = false;
        boolean zipDownloadFinish = false;
        if (zipInfo != null && zipInfo.zipName != null) {
            // downloadType 1 always sets zipDownloadFinish, which feeds only the final log line;
            // it counts as an update unless zipSplit is 1 and bit 0x80 of retryCount is set.
            if (zipInfo.downloadType == 1) {
                int split = zipInfo.zipSplit;
                int retry = zipInfo.retryCount;
                if (split == 1 && (retry & 0x80) != 0) {
                    zipDownloadFinish = true;
                } else {
                    hasZipUpdate = true;
                    zipDownloadFinish = true;
                }
            } else {
                // Other download types look up the download id saved under the zip name; -1 means
                // none was saved, so no query is made and dinfo stays null.
                long id = new SharedPrefManager(this.context, SharedPrefManager.PACKAGES_DOWNLOAD_ID)
                        .getLongOrDefault(zipInfo.zipName, -1L);
                SauLogUtil.debugC("SAUStrategy", "downloadId = "+ id);
                DownloadInfoData dinfo = null;
                if (id != -1L) {
                    dinfo = DownloadHelper.getInstance().queryDownload(id);
                }
                // With no download record or a status other than 2, the same forceDownload and
                // network rule used for app downloads decides.
                if (dinfo == null || dinfo.mStatus != 2) {
                    int forceDownload = zipInfo.forceDownload;
                    if ((forceDownload == 1 && networkState == 2)
                            || (forceDownload == 2 && (networkState == 2 || networkState == 1))) {
                        hasZipUpdate = true;
                    }
                }
            }
        }

        //check if data app avaliable
        ArrayList<UpgradeInfo> resList = DbHelper.queryDataResUpgradable(this.context);
        boolean hasDataResUpdate = false;
        if (!resList.isEmpty()) {
            for (int i = 0; i < resList.size(); i++) {
                UpgradeInfo info = resList.get(i);
                // On network state 1 an entry is skipped unless canUseOld is set and the first-day
                // check passes; other states apply neither test.
                if (networkState == 1 && !info.canUseOld ) {
                    continue;
                }
                // judge if it can be downloaded in the first day
                if (networkState == 1 && !SauStrategy.canDownloadInFirstDay(this.context, info.updateTime)) {
                   continue;
                }
                long now = System.currentTimeMillis();
                // A forceInstall entry qualifies at once; otherwise it qualifies only when the
                // current time exceeds its downloadedSize value, and a mismatch is just logged.
                // The first qualifying entry ends the loop.
                if (info.forceInstall) {
                    hasDataResUpdate = true;
                    break;
                } else if (now > info.downloadedSize) {
                   hasDataResUpdate = true;
                   break;
                } else {
                    SauLogUtil.infoTypeD("SAUStrategy", "do not set download alarm for " + info.code + " for time dismatch ");
                }

            }

        }
        if(!hasAppUpdate&&!hasZipUpdate&&!hasDataResUpdate)
        {
        	SauLogUtil.infoC("SAUStrategy", "screenoff: no update for sau");
        	return;
        }
        
        // The interval comes from preference file 0, defaulting to 600000 ms, and a stored 0 also
        // falls back to that default.
        SharedPrefManager settingToGetInterval = new SharedPrefManager(
                this.context, 0);
        long screenoffInterval = settingToGetInterval.getLongOrDefault(
                "screenoff_interval", 600000L);
        if (screenoffInterval == 0L) {
            screenoffInterval = 600000L;
        }

        Intent zipUpgradeExecuteIntent = new Intent(
                "com.coloros.sau.SCREENOFF_UPGRADE_EXECUTE");
        zipUpgradeExecuteIntent.setPackage(this.context.getPackageName());
        if (hasAppUpdate) {
            zipUpgradeExecuteIntent.putExtra("hasAppUpdate", true);
        }
        if (hasZipUpdate) {
            zipUpgradeExecuteIntent.putExtra("hasZipUpdate", true);
        }
        if (hasDataResUpdate) {
            zipUpgradeExecuteIntent.putExtra("hasDataResUpdate", true);
        }
        zipUpgradeExecuteIntent.setPackage(this.context.getPackageName());
        // Request code 0 and the fixed action yield the same PendingIntent on every run;
        // FLAG_UPDATE_CURRENT replaces its extras, so a flag that was true last time but is false
        // now gets dropped.
        PendingIntent zipDownloadPtIntent = PendingIntent.getService(
                this.context, 0, zipUpgradeExecuteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(
                Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending screen-off alarm. RTC does not wake the
        // device, so if the device is asleep the alarm is delivered at its next wake after the
        // interval.
        alarmManager.cancel(zipDownloadPtIntent);
        alarmManager.set(AlarmManager.RTC,
                System.currentTimeMillis() + screenoffInterval,
                zipDownloadPtIntent);

        // Example: the default 600000 / 60 / 1000 logs as 10 min.
        SauLogUtil.infoC("SAUStrategy", "set screen off upgrade alarm in " + screenoffInterval / 60 / 1000 + " min. "
                + " hasAppUpdate=" + hasAppUpdate + ", hasZipUpdate=" + hasZipUpdate + ", zipDownloadFinish=" + zipDownloadFinish + ", hasDataResUpdate=" + hasDataResUpdate);

    }
}
