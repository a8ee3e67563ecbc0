/*
 * Dispatches the service's update work by message code on one looper: checks, downloads, patching
 * and installs of apps, of system zip packages and of data resources. Most cases build a task and
 * give it to the service's executor along with this handler. Follow-up steps arrive as new
 * messages; the chains visible here are 1002 to 1003, 1004 to 2001, 3001 to 3002, 4003 to 4002 or
 * 16001, and 5005 to 5006 or 5007. Service state (the started flag, the pendingItems queue, the
 * parked installTask and downloadTimes keyed by package) is read and changed from handleMessage,
 * so installs start one at a time and later requests queue. Before dispatch, most messages also
 * push back an alarm that ends network use.
 */
package com.coloros.sau.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.android.providers.downloads.DownloadInfoData;
import com.coloros.sau.R;
import com.coloros.sau.aidl.AppUpdateInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.download.DataResDownloadRunnable;
import com.coloros.sau.download.DownloadAllRunnable;
import com.coloros.sau.download.DownloadHelper;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.download.SingleAppDownloadRunnable;
import com.coloros.sau.download.SingleDataresDownloadRunnable;
import com.coloros.sau.download.ZipDownloadAllRunnable;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.install.AppInstallInfo;
import com.coloros.sau.install.SingleAppInstallRunnable;
import com.coloros.sau.patch.PatchInfo;
import com.coloros.sau.patch.PatchRunnable;
import com.coloros.sau.patch.ZipPatchInfo;
import com.coloros.sau.patch.ZipPatchRunnable;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.update.QueryAppListTask;
import com.coloros.sau.update.QueryDataresRunnable;
import com.coloros.sau.update.QueryZipUpdateRunnable;
import com.coloros.sau.update.UpdateAllAppRunnable;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.io.File;

/**
 * All message handling runs on the looper given at construction, so handleMessage sees the
 * service's install state from one thread; slow work goes to mService.executorService instead of
 * running here.
 */
public final class ServiceHandler extends Handler {
    /**
     * Owning service; it supplies the app context, executor, preferences, download client and
     * install queue that the cases use.
     */
    final SAUAppService mService;
    /**
     * Runnables stored by key through putRunnable, so removeRunnable can later cancel their
     * pending posts by that key.
     */
    private ArrayMap<Integer, Runnable> mRunnables;

    public ServiceHandler(SAUAppService service, Looper looper) {
        super(looper);
        mRunnables = new ArrayMap<>();
        mService = service;
    }

    /**
     * Only records the runnable under the key, replacing any earlier entry; posting it is up to
     * the caller.
     */
    public final void putRunnable(int key, Runnable runnable) {
        mRunnables.put(key, runnable);
    }

    /**
     * Cancels queued posts of the stored runnable before dropping the entry; removing the entry
     * first would lose the reference that removeCallbacks needs.
     */
    public final void removeRunnable(int key) {
        removeCallbacks((Runnable) mRunnables.get(Integer.valueOf(key)));
        mRunnables.remove(Integer.valueOf(key));
    }

    @Override
    public final void handleMessage(Message msg){
        super.handleMessage(msg);
        // Starts true and is cleared by the gates in cases 1001, 1004, 5001 and 5005; each of
        // those cases reads it only after its own checks.
        boolean ok = true;
        int what = msg.what;
        // Re-arm the end-of-network-use alarm, at most once every 3 minutes
        if (what != 13002 && what != 101 && what != 15001) {
            long lastAlarmTime = mService.checkTimePrefs.getLongOrDefault(" last_set_end_network_alarm_time", 0L);
            long elapsed = System.currentTimeMillis() - lastAlarmTime;
            // A negative elapsed time means the clock now reads earlier than the saved time, so
            // the alarm is re-armed instead of waiting. Example: saved at 10:00:00, a message at
            // 10:02:00 gives 120000 ms and skips; one at 10:04:00 gives 240000 ms and sets the
            // alarm for 10:09:00.
            if (elapsed < 0L || elapsed > 180000L) {
                Context context = mService.appContext;
                long now = System.currentTimeMillis();
                long endTime = System.currentTimeMillis() + 300000L;
                new SharedPrefManager(context, 0).putLong(" last_set_end_network_alarm_time", now);
                SauLogUtil.infoC("SAUStrategy", "end use network alarm is :" + CommonUtil.formatTime(endTime));
                Intent endIntent = new Intent(context, SAUAppService.class);
                endIntent.setPackage(context.getPackageName());
                endIntent.setAction("com.coloros.sau.END_USE_NETWORK");
                // The same intent and request code give the same PendingIntent, so cancel removes
                // the earlier alarm and setExact leaves one alarm 300000 ms ahead in wall-clock
                // time.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, endIntent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                alarmManager.setExact(AlarmManager.RTC, endTime, pendingIntent);
            }
        }
        switch (what) {
            case 1001:
                // The app-list query is queued only when the CTA switch is on; otherwise the
                // message just logs.
                if (!SauStrategy.isCtaSwitchOn(mService.appContext)) {
                    ok = false;
                    SauLogUtil.debugC("SAUStrategy", "CTA switch is off");
                }
                if (ok) {
                    QueryAppListTask queryAppListTask = new QueryAppListTask(mService.appContext, this);
                    mService.executorService.execute(queryAppListTask);
                    return;
                }
                SauLogUtil.verbose("SAUAppService", "QueryAppListRunnable not allow");
                return;
            case 1002:
                // Forwards to 1003 through the queue, so the full check runs after the messages
                // already waiting.
                sendEmptyMessage(1003);
                return;
            case 1003: {
                // Passes no package, whereas 1005 and 14101 pass a single package to the same
                // runnable.
                UpdateAllAppRunnable updateAllTask = new UpdateAllAppRunnable(mService.appContext, this, null);
                mService.executorService.execute(updateAllTask);
                return;
            }
            case 1004: {
                // arg1 is the check result code; only 0 takes the success path.
                int retCode = msg.arg1;
                if (retCode == 0) {
                    // On success the check time is saved and the same obj, a String, is forwarded
                    // to 2001 as the download list.
                    CommonUtil.updateCheckTime(mService.appContext);
                    Message msgCheckFinish = obtainMessage(2001);
                    msgCheckFinish.obj = (String) msg.obj;
                    sendMessage(msgCheckFinish);
                }
                SauLogUtil.debugC("SAUAppService", "send check result");
                if (retCode != 0) {
                    ok = false;
                }
                // Runs after both success and failure: the binder receives 1 when arg1 was 0, and
                // 0 otherwise.
                SAUAppService.sendZipStateToBinder(this.mService, (String) msg.obj, ok ? 1 : 0);
                return;
            }
            case 1005: {
                SauLogUtil.verbose("SAUAppService", "MSG_START_CHECK_ONE_APP_UPDATE");
                String startCheckPkg = (String) msg.obj;
                // A null or empty package is dropped without logging.
                if(!TextUtils.isEmpty(startCheckPkg)){
                    UpdateAllAppRunnable updateOneTask = new UpdateAllAppRunnable(mService.appContext, this, startCheckPkg);
                    mService.executorService.execute(updateOneTask);
                    return;
                }
                return;
            }
            case 2001:
                // Downloading starts when the strategy allows it, or failing that when a quick
                // push task exists; both branches start the same task with obj.
                if (SauStrategy.isStrategyAllowed(mService.appContext)){
                    String allDownloadList = (String) msg.obj;
                    DownloadAllRunnable allDownloadTask = new DownloadAllRunnable(mService.appContext, this, allDownloadList);
                    mService.executorService.execute(allDownloadTask);
                    return;
                }
                else if (PushUtil.hasQuickPushTask(mService.appContext)){
                    SauLogUtil.verbose("SAUAppService", "has quick info , allow download");
                    String offlineDownloadList = (String) msg.obj;
                    DownloadAllRunnable allDownloadTask = new DownloadAllRunnable(mService.appContext, this, offlineDownloadList);
                    mService.executorService.execute(allDownloadTask);
                    return;
                }
                SauLogUtil.verbose("SAUAppService", "low power or screen on, do not start download!");
                // With no download started, the updating flag is cleared on every row.
                DbHelper.resetAllStatusUpdating(mService.appContext);
                return;
            case 2003:
                // Any other obj type is ignored; 2005, 5004 and the patch and install cases use
                // the same kind of guard.
                if (msg.obj instanceof DownloadInfoData){
                    SAUAppService.processAppDownloadInfo(mService, (DownloadInfoData) msg.obj);
                    return;
                }
                else{
                    return;
                }
            case 2004:
                DbHelper.resetAllStatusUpdating(mService.appContext);
                return;
            case 2005:
                if (msg.obj instanceof DownloadInfo){
                    DownloadInfo itemInfo = (DownloadInfo) msg.obj;
                    // Stores the download id under the package in downloadTimes; 14103, 14106 and
                    // startOrResumeDownload read it back, with -1 as the absent value.
                    mService.downloadTimes.putLong(itemInfo.pkgName, itemInfo.downloadId);
                    DbHelper.updateStatusUpdating(mService.appContext, itemInfo.pkgName, true);
                    return;
                }
                else{
                    return;
                }
            case 2006:
                if (msg.obj instanceof String){
                    String itemDownloadList = (String) msg.obj;
                    SingleAppDownloadRunnable itemDownloadTask = new SingleAppDownloadRunnable(mService.appContext, this, itemDownloadList);
                    mService.executorService.execute(itemDownloadTask);
                }
                return;
            case 3001:
                if (msg.obj instanceof PatchInfo){
                    PatchInfo patchInfo = (PatchInfo)msg.obj;
                    // Type 1 is a full file, so no patch runs: status becomes 0, the patch file
                    // becomes the apk, and 3002 follows. Type 0 runs the patch task and sets
                    // upgrade status 6. Any other type is ignored.
                    if(patchInfo.type == 1) {
                        SauLogUtil.verbose("SAUAppService", "download update file, install directly!!!");
                        patchInfo.status = 0;
                        patchInfo.newApkFileName = patchInfo.patchFileName;
                        Message msgPatchFinish = obtainMessage(3002);
                        msgPatchFinish.obj = patchInfo;
                        sendMessage(msgPatchFinish);
                    }else if(patchInfo.type == 0){
                        PatchRunnable patchRunnable = new PatchRunnable(mService.appContext, this, patchInfo);
                        mService.executorService.execute(patchRunnable);
                        DbHelper.updateUpgradeStatus(mService.appContext, patchInfo.packageName, 6);
                    }
                }
                return;
            case 3002:
                // processPatchFinish receives only PatchInfo objects; any other obj is dropped.
                if (msg.obj instanceof PatchInfo)
                    SAUAppService.processPatchFinish(mService, (PatchInfo) msg.obj);
                return;

            case 4001:
                if (msg.obj instanceof String){
                    String startInstallPkg = (String) msg.obj;
                    // The result is used without a null check, so queryInstallInfo must return an
                    // object; a missing record appears as a null pkgName or newApkFileName, which
                    // the branch below skips.
                    AppInstallInfo appInstall = DbHelper.queryInstallInfo(mService.appContext, startInstallPkg);
                    SauLogUtil.verbose("SAUAppService", "getInstallInfoForPackage pkg=" + startInstallPkg + ", newApkFileName=" + appInstall.newApkFileName);
                    int silent = msg.arg1;
                    // Installing the download provider package waits while any package is still
                    // upgrading. It is parked in installTask, and 4002 picks it up once the count
                    // reaches 0.
                    if (startInstallPkg.equals("com.android.providers.downloads") && DbHelper.countUpgradingPkgs(mService.appContext) != 0) {
                        SauLogUtil.verbose("SAUAppService", "start install DownloadProvider but still downloading other things, Set Pending.");
                        mService.installTask = appInstall;
                        return;
                    }
                    else if (appInstall.pkgName != null && appInstall.newApkFileName != null) {
                        // arg1 becomes the install type for this request.
                        appInstall.installType = silent;
                        // started marks an install in progress. The first request starts at once;
                        // later ones join pendingItems unless that package is already queued.
                        if (!mService.started) {
                            mService.started = true;
                            SAUAppService.startInstall(mService, appInstall);
                            return;
                        }
                        else if (!SAUAppService.containsPackage(startInstallPkg, mService.pendingItems)){
                            mService.pendingItems.add(appInstall);
                            return;
                        }
                        return;
                    }
                }
                return;
            case 4002:
                if (msg.obj instanceof AppInstallInfo){
                    AppInstallInfo installInfo = (AppInstallInfo) msg.obj;
                    SAUAppService.handleInstallFinish(mService, installInfo);
                    // started is cleared before the queue is checked, so the next item, if any,
                    // starts and sets it again. With an empty queue no install runs until the next
                    // 4001 or 7002.
                    mService.started = false;
                    if (mService.installTask != null){
                        // The parked install moves into the queue as a new AppInstallInfo only
                        // when no package is upgrading; otherwise it stays parked until a later
                        // finish.
                        if (DbHelper.countUpgradingPkgs(mService.appContext) == 0) {
                            SauLogUtil.verbose("SAUAppService", "Nothing is downloading and DownloadProvider install is pending, so add to install list.");
                            mService.pendingItems.add(new AppInstallInfo(mService.installTask));
                            mService.installTask = null;
                        }
                        else{
                            SauLogUtil.verbose("SAUAppService", "DownloadProvider install is pending but something is still downloading, wait until next time");
                        }
                    }
                    if (!mService.pendingItems.isEmpty()){
                        // The queue is first in, first out: index 0 holds the oldest request.
                        AppInstallInfo appInstall = (AppInstallInfo) mService.pendingItems.remove(0);
                        SAUAppService.startInstall(mService, appInstall);
                        mService.started = true;
                    }
                    return;
                }
                return;
            case 4003: {
                Bundle bundle = msg.getData();
                if (bundle == null){
                    SauLogUtil.error("SAUAppService", "bundle is null when perform install result");
                    return;
                }
                final long now = System.currentTimeMillis();
                // A missing status key reads as 0, which is PackageInstaller.STATUS_SUCCESS. A
                // missing start time defaults to now, so the logged cost is 0 ms.
                final int status = bundle.getInt("android.content.pm.extra.STATUS", 0);
                final String statusMess = bundle.getString("android.content.pm.extra.STATUS_MESSAGE");
                final String pkgName = bundle.getString("EXTRA_PACKAGE_NAME");
                long startTime = bundle.getLong("EXTRA_START_TIME", now);
                int silentInstall = bundle.getInt("EXTRA_INSTALL_TYPE", 0);

                AppInstallInfo installInfo = DbHelper.queryInstallInfo(mService.appContext, pkgName);
                // With no stored record there is nothing to report. Aborted installs return
                // quietly; any other status is logged as an error.
                if(installInfo.pkgName == null) {
                    if (status != PackageInstaller.STATUS_FAILURE_ABORTED) {
                        SauLogUtil.error("SAUAppService", "info is null when perform install result - " + status);
                    }
                    return;
                }
                SauLogUtil.debugC("SAUAppService", pkgName + " install cost " + (now - startTime) + " ms");
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    installInfo.status = 0;
                    installInfo.errorCode = 0;
                    installInfo.errorMessage = "install success";
                    boolean isShowToast = com.oplus.settings.util.FeatureUtil.isFeatureEnabled(mService.appContext.getContentResolver(), "com.colros.sau.showToast");
                    SauLogUtil.debugC("SAUAppService", "isShowToast = " + isShowToast);
                    // The toast appears only when the setting is on and both forceInstall and
                    // forceDownload are nonzero, as for the Europe dialog.
                    if (isShowToast && installInfo.forceInstall != 0 && installInfo.forceDownload != 0) {
                        String showTip = CommonUtil.getAppLabel(mService.appContext, pkgName);
                        Context applicationContext = mService.appContext.getApplicationContext();
                        String toastMsg = applicationContext.getString(R.string.toast_europe_app_installed, new Object[]{String.valueOf(showTip)});
                        Toast.makeText(mService.appContext.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any failure sets status 2 and uses the installer status as errorCode, except
                    // an abort, which is stored as 3. Example: status 6 is stored as errorCode 6
                    // together with the installer's message.
                    installInfo.status = 2;
                    if (status != PackageInstaller.STATUS_FAILURE_ABORTED) {
                        installInfo.errorCode = status;
                    } else {
                        installInfo.errorCode = 3;
                    }
                    installInfo.errorMessage = statusMess;
                }
                // obtainMessage ties the result to this handler, so sendToTarget queues it here
                // behind the messages already waiting.
                Message installMsg = obtainMessage();
                // Install type 1 sends the result to 4002, the queued-install path. Type 2 sends
                // it to 16001, which reports to the binder without touching the queue.
                if (silentInstall == 1) {
                    installMsg.what = 4002;
                } else if (silentInstall == 2) {
                    installMsg.what = 16001;
                }
                installMsg.obj = installInfo;
                installMsg.sendToTarget();
                return;
            }
            case 5001:
                // The zip query needs the CTA switch on. After that it is skipped when
                // isVerityNotEnforcing reports true, unless isZipDebugMode is on.
                if (!SauStrategy.isCtaSwitchOn(mService.appContext)) {
                    SauLogUtil.debugC("SAUStrategy", "CTA switch is off");
                    ok = false;
                }else if (!(SauStrategy.isZipDebugMode() || !CommonUtil.isVerityNotEnforcing())) {
                    SauLogUtil.warn("SAUStrategy", "zip root, skip setup!");
                    ok = false;
                }
                if (ok) {
                    QueryZipUpdateRunnable zipQueryTask = new QueryZipUpdateRunnable(mService.appContext, this);
                    mService.executorService.execute(zipQueryTask);
                    return;
                }
                return;
            case 5003: {
                SharedPrefManager checkPref = new SharedPrefManager(mService.appContext, SharedPrefManager.HAS_UPDATE_INFO);
                SharedPrefManager sauPrefs = new SharedPrefManager(mService.appContext, 0);
                // The last dialog time and the stored install type are reset before the download
                // decision, so these resets happen even when no download starts.
                sauPrefs.putLong("last_zip_pop_dialog_time", 0L);
                checkPref.remove("dialog_notify_install_type");
                SharedPrefManager zipPrefs = new SharedPrefManager(mService.appContext, SharedPrefManager.NEW_VERSION_INFO);
                String zipPkg = zipPrefs.getString("zip_pkg");
                boolean isAllowDownload = SauStrategy.isStrategyAllowed(mService.appContext);
                boolean isPushAllow = false;
                ZipVersionInfo zipDownInfo = DbHelper.queryZipUpdateInfo(mService.appContext);
                if (zipDownInfo != null) {
                    // isPushAllow is computed only when a zip update record exists; otherwise it
                    // stays false.
                    isPushAllow = PushUtil.canQuickDownloadZip(mService.appContext, zipDownInfo.newVer, zipDownInfo.zipSize);
                }
                // A zip download proceeds when the general strategy allows it or when a quick push
                // for this zip's version allows it.
                if (isAllowDownload || isPushAllow) {
                    // A pending push-clear flag is used up here. It is reset, the zip record and
                    // zip_pkg are removed when zip_pkg is not the empty string, and no download
                    // starts.
                    if (CommonUtil.isPushClearZip(mService.appContext)){
                        SauLogUtil.debugTypeZ("SAUAppService", "found zip push clear msg at the enter of download");
                        CommonUtil.setPushClearZip(mService.appContext, false);
                        if (!"".equals(zipPkg)) {
                            DbHelper.deleteZipRecord(mService.appContext, zipPkg);
                            zipPrefs.remove("zip_pkg");
                        }
                        return;
                    }else{
                        ZipDownloadAllRunnable zipDownloadTask = new ZipDownloadAllRunnable(mService.appContext, this);
                        mService.executorService.execute(zipDownloadTask);
                        return;
                    }
                }
                SauLogUtil.debugTypeZ("SAUAppService", "low power or screen on, zip do not start download!");
                return;
            }
            case 5004:
                if (msg.obj instanceof DownloadInfoData){
                    SAUAppService.processZipDownloadInfo(mService, (DownloadInfoData) msg.obj);
                    return;
                }else{
                    return;
                }
            case 5005: {
                Bundle msgBundle = msg.getData();
                String zipName = msgBundle.getString("zipName");
                String zipMd5System = msgBundle.getString("zipSystemMd5");
                String zipMd5Data = msgBundle.getString("zipdataMd5");
                // The free-space check uses the sum of the system and data part sizes from the
                // bundle; a missing key counts as 0.
                if (!SauStrategy.hasEnoughDataSize(msgBundle.getInt("zipSystemSize") + msgBundle.getInt("zipdataSize"))) {
                    SauLogUtil.warn("SAUAppService", "zip data free size is too small!!");
                    CommonUtil.handleZipFail(mService.appContext, zipName);
                    return;
                }
                // The archive is unpacked into the zip directory itself, so the listing below also
                // holds the archive and any other files there. Only names containing sau_system or
                // sau_data are checked.
                String sauZipPath = CommonUtil.getZipDir(mService.appContext) + File.separator + zipName;
                String sauUnzipPath = CommonUtil.getZipDir(mService.appContext) + File.separator;
                if (!new File(sauZipPath).exists()) {
                    SauLogUtil.warn("SAUAppService", "zip file not exist!");
                    CommonUtil.handleZipFail(mService.appContext, zipName);
                    return;
                }
                if (!CommonUtil.unzip(sauZipPath, sauUnzipPath)) {
                    SauLogUtil.warn("SAUAppService", "zip unzip failed!");
                    CommonUtil.handleZipFail(mService.appContext, zipName);
                    return;
                }
                File[] unzipFiles = new File(sauUnzipPath).listFiles();
                boolean result;
                int hasSystemPart;
                // ok is reused here as the data certificate result. It stays separate from result,
                // which collects the MD5 checks.
                ok = true;
                // An empty or unreadable unzip directory leaves both result and ok true, so it
                // counts as a pass: the base zip is deleted and 5007 follows.
                if (unzipFiles == null || unzipFiles.length <= 0) {
                    result = true;
                    hasSystemPart = 0;
                } else {
                    hasSystemPart = 0;
                    result = true;
                    for (File unzipFile : unzipFiles) {
                        if (!unzipFile.toString().equals(zipName)) {
                            if (unzipFile.toString().contains("sau_system")) {
                                SauLogUtil.debugTypeZ("SAUAppService", "zip verify system zip md5!");
                                // The MD5 call comes before && result, so every part is still
                                // verified and named after an earlier failure, while a single
                                // failure keeps result false.
                                result = SAUAppService.verifyZipMd5(mService, unzipFile.toString(), zipMd5System) && result;
                                // Keeps the text after the last '/'. Example:
                                // /a/zip/sau_system_1.zip gives sau_system_1.zip, which is stored
                                // as the system part name.
                                String systemZipName = unzipFile.toString().substring(unzipFile.toString().lastIndexOf("/") + 1, unzipFile.toString().length());
                                DbHelper.updateZipSystemName(mService.appContext, systemZipName);
                                // A system part sends the success path to 5006; without one it
                                // goes to 5007.
                                hasSystemPart = 1;
                            } else if (unzipFile.toString().contains("sau_data")) {
                                SauLogUtil.debugTypeZ("SAUAppService", "zip verify data zip cert!");
                                // A certificate failure fails the zip on its own, even when the
                                // MD5 matches.
                                if (!CommonUtil.verifyZipPackage(unzipFile)) {
                                    SauLogUtil.debugTypeZ("SAUAppService", "data cert verify fail");
                                    ok = false;
                                } else {
                                    SauLogUtil.debugTypeZ("SAUAppService", "data cert verify success");
                                }
                                result = SAUAppService.verifyZipMd5(mService, unzipFile.toString(), zipMd5Data) && result;
                                String dataZipName = unzipFile.toString().substring(unzipFile.toString().lastIndexOf("/") + 1, unzipFile.toString().length());
                                DbHelper.updateZipDataName(mService.appContext, dataZipName);
                            }
                        }
                    }
                }
                // A certificate failure is checked before an MD5 failure; both pass the base zip
                // name to handleZipFail.
                if (!ok) {
                    SauLogUtil.debugTypeZ("SAUAppService", "zip cert verify failed!");
                    CommonUtil.handleZipFail(mService.appContext, zipName);
                    return;
                }else if (!result) {
                    SauLogUtil.debugTypeZ("SAUAppService", "zip compare zip md5 failed!");
                    CommonUtil.handleZipFail(mService.appContext, zipName);
                    return;
                } else {
                    SauLogUtil.debugTypeZ("SAUAppService", "zip compare zip md5 pass, delete base zip");
                    // The base archive is deleted only after every check passes, and the record is
                    // marked downloaded before the next step is queued.
                    SAUAppService.removeFile(sauZipPath);
                    DbHelper.markZipDownloadSuccess(mService.appContext, zipName);
                    if (hasSystemPart != 0) {
                        SauLogUtil.debugTypeZ("SAUAppService", "zip system update patch start");
                        sendEmptyMessage(5006);
                        return;
                    }
                    SauLogUtil.debugTypeZ("SAUAppService", "zip set up data now!");
                    sendEmptyMessage(5007);
                    return;
                }
            }
            case 5006: {
                // The patch info comes from the database and not from the message, which is why
                // 5006 is sent empty.
                ZipPatchInfo patchZipInfo = DbHelper.queryZipPatchInfo(mService.appContext);
                ZipPatchRunnable zipPatchRun = new ZipPatchRunnable(mService.appContext, this, patchZipInfo);
                mService.executorService.execute(zipPatchRun);
                return;
            }
            case 5007: {
                int zupdateTime = DbHelper.queryZipUpdateTime(mService.appContext);
                SauLogUtil.debugTypeZ("SAUAppService", "zip updateTime = " + zupdateTime);
                ZipPopDialogInfo zipPopInfo = DbHelper.queryZipUpdateState(mService.appContext);
                // A null state means the zip download has not finished, so setup waits.
                if (zipPopInfo == null) {
                    SauLogUtil.debugTypeZ("SAUAppService", "zip don`t download finish!");
                    return;
                }else if ((zipPopInfo.updateType & 0x40) == 0) {
                    SauLogUtil.debugTypeZ("SAUAppService", "no install notify dialog, normal process!!");
                    // Update time 0, or any time inside the night window, starts setup now through
                    // an explicit intent. Update time 1 outside the window schedules an alarm. Any
                    // other value is only logged.
                    if (zupdateTime == 0 || SauStrategy.isInNightWindow()) {
                        Intent setupIntent = new Intent();
                        setupIntent.setAction("oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE");
                        Intent exeIntent = CommonUtil.getExplicitIntent(mService.appContext, setupIntent);
                        if (exeIntent != null) {
                            mService.startService(exeIntent);
                            return;
                        } else {
                            SauLogUtil.error("SAUAppService", "startSetupService fail!!! because setupIntent == null");
                            return;
                        }
                    } else if (zupdateTime == 1) {
                        SauStrategy.scheduleZipSetupAlarm(mService.appContext);
                        return;
                    } else {
                        SauLogUtil.debugTypeZ("SAUAppService", "updateTime is error!");
                        return;
                    }
                }else {
                    SauLogUtil.debugTypeZ("SAUAppService", "the package need to trigger install by dialog, wait the dialog show!");
                    return;
                }
            }
            case 7001: {
                SauLogUtil.verbose("SAUAppService", "MSG_JAR_START_DOWNLOAD");
                if (msg.obj instanceof String) {
                    String jarPkg = (String) msg.obj;
                    Bundle jarData = msg.getData();
                    // When the data bundle marks the file as deleted, the package's download state
                    // is reset before the needed-download query.
                    if (jarData != null && jarData.getBoolean("fileDeleted", false)) {
                        DbHelper.resetPkgDownloadState(mService.appContext, jarPkg);
                    }
                    DownloadInfo jarDownloadInfo = DbHelper.queryPkgInfoNeedDownload(mService.appContext, jarPkg);
                    // A record without a URL cannot be downloaded and goes to the download failure
                    // path.
                    if (jarDownloadInfo.url == null) {
                        SAUAppService.handleDownloadFail(mService, jarPkg);
                        return;
                    }
                    // arg1 and arg2 carry the start type and the mobile-network setting into the
                    // download request.
                    jarDownloadInfo.startType = msg.arg1;
                    jarDownloadInfo.supportMobile = msg.arg2;
                    long jarDownloadId = DownloadHelper.getInstance().startDownload(jarDownloadInfo);
                    // The returned id is stored under the package in downloadTimes, as in 2005.
                    mService.downloadTimes.putLong(jarPkg, jarDownloadId);
                }
                return;
            }
            case 7002: {
                SauLogUtil.verbose("SAUAppService", "MSG_JAR_START_INSTALL");
                if (msg.obj instanceof String) {
                    String jarPkg = (String) msg.obj;
                    AppInstallInfo jarInstall = DbHelper.queryInstallInfo(mService.appContext, jarPkg);
                    // A missing apk name ends the jar install and calls forceStopIfNeeded instead.
                    if (jarInstall.newApkFileName == null) {
                        SauLogUtil.warn("SAUAppService", "getInstallInfoForAppJar fail: " + jarPkg);
                        SAUAppService.forceStopIfNeeded(mService, jarPkg);
                        return;
                    }
                    jarInstall.installType = msg.arg1;
                    // Same one-at-a-time rule as 4001; queued jars are started later by 4002.
                    if (!mService.started) {
                        SAUAppService.startInstall(mService, jarInstall);
                        mService.started = true;
                        return;
                    }
                    mService.pendingItems.add(jarInstall);
                }
                return;
            }
            case 12001: {
                // The data resource query here and the download in 12002 each run as one executor
                // task, with no gate in this handler.
                QueryDataresRunnable zipQueryDataresTask = new QueryDataresRunnable(mService.appContext,this);
                mService.executorService.execute(zipQueryDataresTask);
                return;
            }
            case 12002: {
                DataResDownloadRunnable zipDataresTask = new DataResDownloadRunnable(mService.appContext,this);
                mService.executorService.execute(zipDataresTask);
                return;
            }
            case 16001:
                // Unlike 4002, this leaves the install queue and the started flag unchanged, and
                // it also sends the result to the binder.
                if (msg.obj instanceof AppInstallInfo){
                    AppInstallInfo installInfo = (AppInstallInfo) msg.obj;
                    SAUAppService.handleInstallFinish(mService, installInfo);
                    SAUAppService.sendInstallStateToBinder(mService, installInfo.pkgName, installInfo.status);
                    return;
                }
                return;
            case 16002:
                // obj is the business code and arg1 the state passed to the binder.
                SAUAppService.sendDataResStateToBinder(mService, (String)msg.obj, msg.arg1);
                return;
            case 12006: {
                SauLogUtil.verbose("SAUAppService", "MSG_START_CHECK_ONE_DATARES_UPDATE");
                String startCheckBuscode = (String) msg.obj;
                if(!TextUtils.isEmpty(startCheckBuscode)){
                    // Checks one data resource by business code, with 2 as the last argument;
                    // 14301 passes 1.
                    QueryDataresRunnable zipQueryDataresRun = new QueryDataresRunnable(mService.appContext,this,startCheckBuscode,2);
                    mService.executorService.execute(zipQueryDataresRun);
                    return;
                }
                return;
            }
            case 12007: {
                SauLogUtil.debugTypeD("SAUAppService", "MSG_START_ONE_DATARES_DOWNLOAD");
                String singleDatareBuscode = (String) msg.obj;
                if(!TextUtils.isEmpty(singleDatareBuscode)) {
                    // Passes -1 as the flag, whereas 14302 passes arg1.
                    SingleDataresDownloadRunnable zipSingleDataresDownload = new SingleDataresDownloadRunnable(mService.appContext, this,singleDatareBuscode,-1);
                    mService.executorService.execute(zipSingleDataresDownload);
                    return;
                }
                return;
            }
            case 15001: {
                Context context = mService.appContext;
                // The process kills itself only when no app package, zip or data resource is
                // pending and the package checked by isTopApp is not in front; each failed check
                // logs its reason.
                int killSelfAfterBoot = 0;
                if (!DbHelper.queryPkgNames(context).isEmpty()) {
                    SauLogUtil.error("SAUStrategy", "canKillSelfAfterBoot return false for app");
                } else if (!TextUtils.isEmpty(DbHelper.queryZipInfoAll(context).zipName)) {
                    SauLogUtil.error("SAUStrategy", "canKillSelfAfterBoot return false for zip");
                } else if (!DbHelper.queryDataResList(context).isEmpty()) {
                    SauLogUtil.error("SAUStrategy", "canKillSelfAfterBoot return false for res");
                } else if (CommonUtil.isTopApp("com.heytap.market")) {
                    SauLogUtil.error("SAUStrategy", "canKillSelfAfterBoot return false  for front market");
                } else {
                    killSelfAfterBoot = 1;
                }
                if (killSelfAfterBoot != 0) {
                    SauLogUtil.infoC("SAUStrategy", "kill self after boot");
                    // Killing the process drops every queued message and running task with it.
                    Process.killProcess(Process.myPid());
                    return;
                }
                return;
            }
            case 13001: {
                // If obj is not a String, the job name defaults to update.
                String dataresManualType = msg.obj instanceof String ? (String) msg.obj : "update";
                Context appContext = mService.appContext;
                // The broadcast asks to start a traffic window for this package; only receivers
                // holding the named permission get it. 13002 sends the matching stop.
                Intent resManualTrafficAction = new Intent("oppo.intent.action.DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ");
                resManualTrafficAction.setPackage("com.coloros.oppoguardelf");
                resManualTrafficAction.putExtra("req", "start");
                resManualTrafficAction.putExtra("pkg", appContext.getPackageName());
                resManualTrafficAction.putExtra("job", dataresManualType);
                appContext.sendBroadcast(resManualTrafficAction, "oppo.permission.OPPO_COMPONENT_SAFE");
                return;
            }
            case 13002: {
                // The stop request carries no job name. 13002 is also one of the codes that skip
                // the alarm re-arm.
                Context appContext = mService.appContext;
                Intent resManualTrafficAction = new Intent("oppo.intent.action.DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ");
                resManualTrafficAction.setPackage("com.coloros.oppoguardelf");
                resManualTrafficAction.putExtra("req", "stop");
                resManualTrafficAction.putExtra("pkg", appContext.getPackageName());
                appContext.sendBroadcast(resManualTrafficAction, "oppo.permission.OPPO_COMPONENT_SAFE");
                return;
            }
            case 14101:
                if(msg.obj instanceof String)
                    {
                        String startCheckAppPkg = (String) msg.obj;
                        // Same single-app check as 1005, but here obj must be a String.
                        if(!TextUtils.isEmpty(startCheckAppPkg)){
                            UpdateAllAppRunnable singleCheckRun = new UpdateAllAppRunnable(mService.appContext, this,startCheckAppPkg);
                            mService.executorService.execute(singleCheckRun);
                        }
                    }
                return;
            case 14102://打开或继续下载应用
                startOrResumeDownload(msg);
                return;
            case 14103://暂停下载
                if(msg.obj instanceof String)
                    {
                        String packageName = (String) msg.obj;
                        // -1 marks a package with no recorded download id, and then nothing is
                        // paused.
                        long id = mService.downloadTimes.getLongOrDefault(packageName, -1L);
                        SauLogUtil.debugC("SAUAppService", "will paused packageName=" + packageName + ", id=" + id);
                        if (id != -1) {
                            mService.helperClient.pauseDownload(id);
                        }
                    }
                return;
            case 14104://继续下载
                startOrResumeDownload(msg);
                return;
            case 14105://安装应用
                if(msg.obj instanceof String)
                {
                    String packageName = (String) msg.obj;
                    int slient = msg.arg1;
                    SauLogUtil.debugC("SAUAppService", "will start install packageName="+packageName);
                    // Only arg1 0 starts an install task; any other value does nothing. The task
                    // gets mService.serviceHandler rather than this.
                    if(slient==0){
                        SingleAppInstallRunnable singleInstallTask = new SingleAppInstallRunnable(mService.appContext, mService.serviceHandler, packageName);
                        mService.executorService.execute(singleInstallTask);
                    }

                }
                return;
            case 14106://取消下载
                if(msg.obj instanceof String)
                    {
                        String packageName = (String) msg.obj;
                        long id = mService.downloadTimes.getLongOrDefault(packageName, -1L);
                        SauLogUtil.debugC("SAUAppService", "will cancel packageName="+packageName+", id="+id);
                        if (id != -1) {
                            mService.helperClient.removeDownloads(new long[]{id});
                        }
                    }
                return;
            case 14301://检测数据包
                if(msg.obj instanceof String)
                    {
                        String busCode = (String) msg.obj;
                        SauLogUtil.debugC("SAUAppService", "will check  datares busCode="+busCode);
                        QueryDataresRunnable zipQueryDataresRun = new QueryDataresRunnable(mService.appContext,this,busCode,1);
                        mService.executorService.execute(zipQueryDataresRun);
                    }
                return;
            case 14302://打开或继续下载数据包
                if(msg.obj instanceof String)
                    {
                        String busCode = (String) msg.obj;
                        int silence = msg.arg1;

                        // A data resource id of -1 or 0 is treated as no download, so a new task
                        // starts with arg1 as its flag; any other id is resumed.
                        long id = DbHelper.queryDataResByBusiness(mService.appContext, busCode).downloadId;
                        SauLogUtil.debugC("SAUAppService", "will start download  datares busCode="+busCode+", flag="+silence+", id="+id);
                        if(id == -1 || id == 0) {
                            SingleDataresDownloadRunnable zipSingleDataresDownload = new SingleDataresDownloadRunnable(mService.appContext, this, busCode, silence);
                            mService.executorService.execute(zipSingleDataresDownload);
                        }else{
                            resumeDatares(msg);
                        }
                    }
                return;
            case 14303://暂停下载数据包
                if(msg.obj instanceof String)
                    {
                        String busCode = (String) msg.obj;
                        long id = DbHelper.queryDataResByBusiness(mService.appContext, busCode).downloadId;
                        SauLogUtil.debugC("SAUAppService", "will paused datares busCode="+busCode+", id="+id);
                        // Same -1 or 0 guard as 14302; no download is paused without a real id.
                        if (id != -1 && id != 0) {
                            mService.helperClient.pauseDownload(id);
                        }
                    }
                return;
            case 14304://继续下载数据包
                resumeDatares(msg);
                return;
            case 14305://安装数据包
                if(msg.obj instanceof String)
                    {
                        String busCode = (String) msg.obj;
                        SauLogUtil.debugC("SAUAppService", "will start install datares busCode="+busCode);
                        SAUAppService.startDataResUpdate(mService,busCode);
                    }
                return;
            case 14306://取消下载数据包
                if(msg.obj instanceof String)
                    {
                        String busCode = (String) msg.obj;
                        long id = DbHelper.queryDataResByBusiness(mService.appContext, busCode).downloadId;
                        SauLogUtil.debugC("SAUAppService", "will cancel datares busCode="+busCode+", id="+id);
                        // Same -1 or 0 guard as 14303; only a real id is removed from the download
                        // client.
                        if (id != -1 && id != 0) {
                            mService.helperClient.removeDownloads(new long[]{id});
                        }
                    }
                return;
            case 12004: {
                // obj must be DownloadInfoData or null; any other type throws ClassCastException
                // here, unlike the guarded cases 2003 and 5004.
                DownloadInfoData downloadInfoData = (DownloadInfoData)msg.obj;
                SAUAppService.processDataResDownloadInfo(mService, downloadInfoData);
                return;
            }

            default:
        }
    }

    /**
     * Shared by 14304 and by the existing-download branch of 14302. It looks up the resource's
     * download id and resumes it unless the id is -1 or 0.
     */
    private void resumeDatares(Message message) {
        if (message.obj instanceof String) {
            String busCode = (String) message.obj;
            long id = DbHelper.queryDataResByBusiness(mService.appContext, busCode).downloadId;
            SauLogUtil.debugC("SAUAppService", "will resume datares busCode=" + busCode + ", id=" + id);
            if (id != -1 && id != 0) {
                mService.helperClient.resumeDownload(id);
            }
        }
    }

    /**
     * Shared by 14102 and 14104. It resumes the recorded download only when an id exists and the
     * download client reports status 4. Otherwise it reports completion for a file that is already
     * finished, or starts a new download task with a computed flag.
     */
    private void startOrResumeDownload(Message message) {
        if(message.obj instanceof String)
        {
            String packageName = (String) message.obj;
            int flag = message.arg1;
            long id = mService.downloadTimes.getLongOrDefault(packageName, -1L);
            // The query runs even when id is -1. The check below treats -1, a null result or any
            // other status as needing a new start.
            DownloadInfoData downloadInfoData = mService.helperClient.queryDownload(id);
            if (id == -1 || downloadInfoData == null || downloadInfoData.mStatus != 4) {
                AppUpdateInfo updateInfo = DbHelper.queryAppUpdateInfo(mService.appContext, packageName);
                // Without an update record nothing can start, so the request is dropped after
                // logging.
                if (updateInfo == null) {
                    SauLogUtil.error("SAUAppService", "something error, can't start or resume download, update info is null");
                    return;
                }
                // 状态为32表示已下载完成
                if(updateInfo.downloadStatus == 32 && updateInfo.fileName != null && new File(updateInfo.fileName).exists()){
                    SauLogUtil.debugC("SAUAppService", packageName + " has finish download");
                    // A finished file is reported with size equal to total size, meaning full
                    // progress, instead of being downloaded again.
                    SAUAppService.reportDownloadProgress(mService, packageName,updateInfo.size,updateInfo.size);
                } else {
                    // A flag of -1 or 0 is replaced by the stored flags masked to their top six
                    // bits, and the result is not saved. Example: stored 0x04000001 gives
                    // 0x04000000.
                    if (flag == -1 || flag == 0) {
                        int storedFlag = updateInfo.flags & 0xfc000000;
                        SauLogUtil.debugC("SAUAppService", "need to get download flag form db, old=" + flag + ", new=" + storedFlag);
                        flag = storedFlag;
                    }else{
                        int old =  updateInfo.flags;
                        // Any other flag is OR-ed into the stored flags and saved, while the task
                        // itself receives the incoming flag. Example: stored 0x04000001 with flag
                        // 0x08000000 saves 0x0C000001 and passes 0x08000000.
                        int mergedFlag = old | flag;
                        SauLogUtil.debugC("SAUAppService", "update download flag, old=" + old + ", flag=" + flag + ", new=" + mergedFlag);
                        DbHelper.updateIconExists(mService.appContext, packageName, mergedFlag);
                    }
                    SingleAppDownloadRunnable itemDownloadTask = new SingleAppDownloadRunnable(mService.appContext, this, packageName, flag);
                    mService.executorService.execute(itemDownloadTask);
                }
            } else {
                mService.helperClient.resumeDownload(id);
            }
        }
    }

}
