/*
 * Runs the update service that checks, downloads, verifies, patches and installs app packages,
 * system zip packages and data resources, and reports each outcome. Start commands are turned into
 * numeric message codes on serviceHandler, whose looper runs on the single background workThread,
 * so queued work is handled one item at a time in the order it was posted. Download-center
 * snapshots (DownloadInfoData) pass through the static process*DownloadInfo methods. These move
 * each item through the DbHelper records and several SharedPrefManager stores: pending, running,
 * success or failure, then patching and installing. Feedback reports and installs run on a cached
 * thread pool. Progress and state are forwarded to a second Handler once setBinderHandler supplies
 * one.
 */
package com.coloros.sau.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.providers.downloads.DownloadInfoData;
import com.coloros.sau.download.DownloadExtra;
import com.coloros.sau.download.DownloadHelper;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.download.ZipConfigInfo;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.datares.DataResService;
import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.install.AppInstallInfo;
import com.coloros.sau.install.InstallRunnable;
import com.coloros.sau.patch.PatchInfo;
import com.coloros.sau.patch.PatchUtil;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.update.DataResFeedbackTask;
import com.coloros.sau.update.DownloadFeedbackTask;
import com.coloros.sau.update.ResultFeedbackRunnable;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.util.UpdateJobScheduler;
import com.oppo.download.client.DownloadClient;
import com.oppo.download.manager.DownloadStatesCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SAUAppService extends Service {
    /**
     * Background-priority thread whose looper backs serviceHandler; it is started in onCreate and
     * quit in onDestroy, so messages can only be handled between those two calls.
     */
    final HandlerThread workThread = new HandlerThread("SAUAppService", Process.THREAD_PRIORITY_BACKGROUND);
    DownloadClient helperClient;
    /**
     * Cached pool that runs feedback reports and install runnables off the looper thread;
     * onDestroy calls shutdown, which lets submitted tasks finish but rejects new ones.
     */
    ExecutorService executorService;
    ArrayList pendingItems = new ArrayList();
    boolean started = false;
    AppInstallInfo installTask = null;
    /**
     * Remote observer for download, patch and install events; each call on it sits in its own
     * RemoteException catch, so a failing observer does not stop the database and preference
     * updates that follow the call.
     */
    ProgressObserver downloadCallback;
    /**
     * Maps a package or zip name to its download-center id; an id above zero marks a download that
     * the no-action start command re-queries, and -1 is written once a download has succeeded or
     * failed.
     */
    SharedPrefManager downloadTimes = null;
    /**
     * Consecutive download failure count per package, reset to 0 on a verified download and on the
     * third failure in a row.
     */
    SharedPrefManager downloadFailTimes = null;
    /**
     * Per-package flag; when set, download, patch or install failures may force-stop the app, and
     * a successful install clears it.
     */
    SharedPrefManager forceUpdatePrefs = null;
    /**
     * Store opened with type 0; it keeps the last app and zip check times and, per zip name, the
     * time of the first verified zip download, which the screen-off path reads back to decide
     * whether a zip update may start.
     */
    SharedPrefManager checkTimePrefs = null;
    /**
     * Per-package flag set when a patch fails and cleared again after a successful install.
     */
    private SharedPrefManager patchFailPrefs = null;
    /**
     * Consecutive install failure count per package; processInstallFail resets it at three, and a
     * successful install resets it to 0.
     */
    private SharedPrefManager installFailTimes = null;
    /**
     * Receives the version code of a package whose install failed three times in a row.
     */
    private SharedPrefManager installRetryPrefs = null;
    /**
     * Handler supplied through setBinderHandler; until it is set, messages addressed to it are not
     * sent, and some of those paths log a warning instead.
     */
    Handler binderHandler;
    /**
     * Created on the first bind without the BINDER_UPDATE action and reused for later binds of
     * that kind.
     */
    private WorkCtrlImpl localBinder;
    /**
     * Created on the first bind with the BINDER_UPDATE action and reused afterwards.
     */
    private IBinder remoteBinder;
    DownloadHelper downloadCenter;
    Context appContext;
    /**
     * Handler on workThread that receives the numeric message codes posted in this class; its
     * removeRunnable(int) is used when an install result arrives.
     */
    ServiceHandler serviceHandler;
    private DownloadStatesCallback downloadListener = new DownloadInfoListener(this);
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    PowerManager powerManager;

    /**
     * Static bridge to the private failure path; it passes start type 2, which does not include
     * bit 67108864, so a failure reported here never reaches the force-stop branch of
     * processDownloadFail.
     */
    static void handleDownloadFail(SAUAppService service, String packageName) {
        service.processDownloadFail(packageName, 2, null);
    }

    /**
     * Forwards progress with speed -1 and status 32, a status none of the download-center branches
     * in this class send.
     */
    static void reportDownloadProgress(SAUAppService service, String pkgName, long currentSize, long totalSize) {
        service.broadcastDownloadProgress(pkgName, currentSize, totalSize, -1L, 32);
    }

    /**
     * Static bridge so code holding a service reference can hand an AppInstallInfo result to the
     * private install bookkeeping.
     */
    static void handleInstallFinish(SAUAppService service, AppInstallInfo info) {
        service.processInstallFinish(info);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.appContext = getApplicationContext();
        // The thread has to be started before getLooper is called, and serviceHandler has to exist
        // before onStartCommand posts to it, so these steps come first.
        this.workThread.start();
        this.serviceHandler = new ServiceHandler(this, this.workThread.getLooper());
        this.executorService = Executors.newCachedThreadPool();
        this.downloadCenter = DownloadHelper.getInstance();
        // The listener stays registered until onDestroy calls unregisterCallback on the same
        // DownloadHelper instance.
        this.downloadCenter.registerDownloadCallback(this.downloadListener);
        this.powerManager = (PowerManager) this.appContext.getSystemService(Context.POWER_SERVICE);
        // Each SharedPrefManager is bound to the store picked by its type constant; these shared
        // instances are used by the methods below, while some methods open short-lived instances
        // of the same stores.
        this.downloadTimes = new SharedPrefManager(this.appContext, SharedPrefManager.PACKAGES_DOWNLOAD_ID);
        this.downloadFailTimes = new SharedPrefManager(this.appContext, SharedPrefManager.DOWNLOAD_FAILED_TIMES);
        this.forceUpdatePrefs = new SharedPrefManager(this.appContext, SharedPrefManager.FORCE_UPDATE_PKG);
        this.checkTimePrefs = new SharedPrefManager(this.appContext, 0);
        this.patchFailPrefs = new SharedPrefManager(this.appContext, SharedPrefManager.PATCH_FAIL_PKGS);
        this.installFailTimes = new SharedPrefManager(this.appContext, SharedPrefManager.INSTALL_FAILED_TIMES);
        this.installRetryPrefs = new SharedPrefManager(this.appContext, SharedPrefManager.FORBID_PKG_VERSION);
        // Screen off, screen on and unlock broadcasts go to ScreenStateReceiver, which onDestroy
        // unregisters again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        this.appContext.registerReceiver(this.screenReceiver, intentFilter);
        Context context = this.appContext;
        ComponentName componentName = new ComponentName(context.getPackageName(), JobUpdateService.class.getName());
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The existing job is kept only when it has id 20191010, is not persisted and targets
        // JobUpdateService; no pending job, or one of any other shape, leads to scheduleUpdateJob.
        JobInfo pendingJob = jobScheduler.getPendingJob(20191010);
        boolean hasExist = false;
        if (pendingJob != null) {
            SauLogUtil.debugC("JobUtil", "job id is " + pendingJob.getId() + ",job persisted is " + pendingJob.isPersisted());
            hasExist = pendingJob.getId() == 20191010 && !pendingJob.isPersisted() && pendingJob.getService() != null && pendingJob.getService().getClassName().equals(componentName.getClassName());
        }
        // A boolean system property forces the job to be scheduled again even when a matching job
        // already exists.
        if (!hasExist || SystemProperties.getBoolean("oppo.sau.quick.check", false)) {
            UpdateJobScheduler.scheduleUpdateJob(context);
        } else {
            SauLogUtil.infoTypeD("JobUtil", "job 20191010 already exists");
        }
        // Keeps a DownloadClient bound to this package name.
        this.helperClient = DownloadClient.getInstance(this.appContext, getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns 2, Service.START_NOT_STICKY, so the system is not asked to restart
        // the service with a null intent; a null intent does nothing here.
        if (intent == null) {
            return 2;
        }
        // While verity is reported as not enforcing, no action is handled at all.
        if (CommonUtil.isVerityNotEnforcing()) {
            SauLogUtil.warn("SAUAppService", "verity is disable, only exit");
            return 2;
        }
        String action = intent.getAction();
        SauLogUtil.infoC("SAUAppService", "SAUAppService onStartCommand action=" + action);
        // A start without an action recovers state after the process restarts: downloads still
        // marked as upgrading are re-queried, patches left in the database are failed, and a
        // pending self-upgrade result is reported.
        if (action == null) {
            List queryPkgsInUpgrade = DbHelper.queryPkgsInUpgrade(this.appContext);
            if (!queryPkgsInUpgrade.isEmpty()) {
                for (int index = 0; index < queryPkgsInUpgrade.size(); index++) {
                    String pkgName = (String) queryPkgsInUpgrade.get(index);
                    // Missing entries default to -1, and -1 is also the marker written after a
                    // download ends, so only ids above zero are queried.
                    long downloadId = this.downloadTimes.getLongOrDefault(pkgName, -1);
                    if (downloadId > 0) {
                        DownloadInfoData queryDownload = this.downloadCenter.queryDownload(downloadId);
                        if (queryDownload != null) {
                            // The snapshot from the download center is posted as 2003, so it is
                            // handled on workThread after any message already queued.
                            Message downloadMessage = this.serviceHandler.obtainMessage(2003);
                            downloadMessage.obj = queryDownload;
                            this.serviceHandler.sendMessage(downloadMessage);
                        }
                    }
                }
            }
            List queryPatchInfoList = DbHelper.queryPatchInfoList(this.appContext);
            if (!queryPatchInfoList.isEmpty()) {
                Iterator it = queryPatchInfoList.iterator();
                while (it.hasNext()) {
                    PatchInfo patchInfo = (PatchInfo) it.next();
                    SauLogUtil.warn("SAUAppService", "process last patching item: " + patchInfo.packageName);
                    // A patch record that is still in the database did not finish before the
                    // process stopped; each one is failed with start type 2 and reason "proc
                    // died", which deletes its record and both files.
                    processPatchFail(patchInfo.packageName, 2, patchInfo.newApkFileName, patchInfo.patchFileName, "proc died");
                }
            }
            Context context = this.appContext;
            // Result 1 becomes install status 0 and result -1 becomes status 2 with error
            // "sau_self"; any other non-zero value keeps the stored status. With installType 0, a
            // success broadcast from processInstallFinish carries the type "silent".
            int checkSelfUpgradeResult = DbHelper.checkSelfUpgradeResult(context);
            if (checkSelfUpgradeResult != 0) {
                SauLogUtil.infoTypeA("SAUAppService", "sau self upgrade result=" + checkSelfUpgradeResult);
                AppInstallInfo queryInstallInfo = DbHelper.queryInstallInfo(context, "com.coloros.sau");
                queryInstallInfo.installType = 0;
                if (checkSelfUpgradeResult == 1) {
                    queryInstallInfo.status = 0;
                } else if (checkSelfUpgradeResult == -1) {
                    queryInstallInfo.status = 2;
                    queryInstallInfo.errorMessage = "sau_self";
                }
                processInstallFinish(queryInstallInfo);
            }
        } else if (action.equals("com.coloros.sau.CHECK_SYS_APP_UPDATE")) {
            Context alarmContext = this.appContext;
            SauLogUtil.infoC("SAUStrategy", "cancelPushAppAlarm");
            // AlarmManager.cancel matches alarms by Intent.filterEquals, so only an alarm built on
            // this action, package and service component with request code 0 is cancelled.
            AlarmManager alarmManager = (AlarmManager) alarmContext.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(alarmContext, SAUAppService.class);
            alarmIntent.setPackage(alarmContext.getPackageName());
            alarmIntent.setAction("com.coloros.sau.PUSH_QUERY_APP");
            alarmManager.cancel(PendingIntent.getService(alarmContext, 0, alarmIntent, 0));
            long currentTimeMillis = System.currentTimeMillis();
            this.checkTimePrefs.putLong("apk_last_check_time", currentTimeMillis);
            // The tagged 13001 message is queued before the check itself; 1001 follows 2 s later.
            // The zip, push and data-resource branches also queue their 13001 first, and the
            // looper handles messages in posting order.
            Message apkCheckMessage = this.serviceHandler.obtainMessage(13001, "apk_check");
            this.serviceHandler.sendMessage(apkCheckMessage);
            this.serviceHandler.sendEmptyMessageDelayed(1001, 2000);
        } else if (action.equals("com.coloros.sau.SCREENOFF_UPGRADE_EXECUTE")) {
            // The three update flags are read independently, so one intent can start app, zip and
            // data-resource work together.
            boolean hasAppUpdate = intent.getBooleanExtra("hasAppUpdate", false);
            SauLogUtil.infoTypeA("SAUAppService", "service   hasAppUpdate=" + hasAppUpdate);
            if (hasAppUpdate) {
                this.serviceHandler.sendEmptyMessage(2001);
            }
            boolean hasZipUpdate = intent.getBooleanExtra("hasZipUpdate", false);
            boolean zipDownloadFinish = false;
            // Both default to 1 and zipDownloadFinish to false; when no zip record is found, the
            // zip branch below therefore posts 5003.
            int zipUpdateTime = 1;
            int zipUpdateType = 1;
            if (hasZipUpdate) {
                ZipVersionInfo queryZipUpdateInfo = DbHelper.queryZipUpdateInfo(this.appContext);
                if (queryZipUpdateInfo != null) {
                    // zipSplit and retryCount are stored as zipUpdateTime and zipUpdateType;
                    // below, zipUpdateTime 0 lets 5007 be posted at once, and zipUpdateType is
                    // tested bit by bit (4 and 128).
                    zipUpdateTime = queryZipUpdateInfo.zipSplit;
                    zipUpdateType = queryZipUpdateInfo.retryCount;
                    if (queryZipUpdateInfo.downloadType == 1) {
                        zipDownloadFinish = true;
                    }
                }
                SauLogUtil.debugTypeZ("SAUAppService", "[New]now, zipDownloadFinish=" + zipDownloadFinish);
            }
            SauLogUtil.debugTypeZ("SAUAppService", "service hasZipUpdate=" + hasZipUpdate + ", zipDownloadFinish=" + zipDownloadFinish + ", zipUpdateTime = " + zipUpdateTime + ", zipUpdateType = " + zipUpdateType);
            boolean hasDataResUpdate;
            // For a downloaded zip with bit 4: an unfinished patch posts 5006; a finished patch
            // with zipUpdateTime 0 posts 5007; with zipUpdateTime not 0 and bit 128 clear, 5007 is
            // posted only after the age check. Without bit 4, only zipUpdateTime 0 posts 5007. A
            // zip that is not yet downloaded posts 5003.
            if (hasZipUpdate && zipDownloadFinish) {
                if ((zipUpdateType & 4) != 0) {
                    boolean shutDownUser = true;
                    if (1 == DbHelper.queryZipPatchFinished(this.appContext)) {
                        if (zipUpdateTime == 0) {
                            SauLogUtil.infoC("SAUAppService", "now, zip start update system!");
                            this.serviceHandler.sendEmptyMessage(5007);
                        } else if ((zipUpdateType & 128) == 0) {
                            Context zipContext = this.appContext;
                            // The zip name comes from the new-version store; the type-0 store
                            // holds the time of the first verified download of that zip, which
                            // processZipDownloadInfo writes.
                            String zipPkg = new SharedPrefManager(zipContext, SharedPrefManager.NEW_VERSION_INFO).getString("zip_pkg");
                            if (!"".equals(zipPkg)) {
                                SharedPrefManager sharedPrefManager = new SharedPrefManager(zipContext, 0);
                                long now = System.currentTimeMillis();
                                // With no stored time the default is now, so the age is 0 and
                                // nothing is posted. A zip verified 50 hours ago gives 180000000
                                // ms, which is above 172800000, so shutDownUser stays true, the
                                // zip update time is reset and 5007 is posted.
                                long downloadTime = sharedPrefManager.getLongOrDefault(zipPkg, now);
                                long curToDownLoadTime = now - downloadTime;
                                SauLogUtil.debugTypeZ("SAUStrategy", "zip curToDownLoadTime = " + (curToDownLoadTime / 60 / 60 / 1000) + "h");
                                // more than two days since the zip was downloaded
                                if (curToDownLoadTime > 86400000 * 2) {
                                    SauLogUtil.debugTypeZ("SAUStrategy", "zip morning shut down user!");
                                } else {
                                    shutDownUser = false;
                                }
                            } else {
                                shutDownUser = false;
                            }
                            if (shutDownUser) {
                                SauLogUtil.infoC("SAUAppService", "now, zip start update system!");
                                DbHelper.resetZipUpdateTime(this.appContext);
                                this.serviceHandler.sendEmptyMessage(5007);
                            }
                        }
                    } else {
                        SauLogUtil.infoC("SAUAppService", "now, zip start patch");
                        this.serviceHandler.sendEmptyMessage(5006);
                    }
                } else if (zipUpdateTime == 0) {
                    SauLogUtil.infoC("SAUAppService", "now, zip start update data!");
                    this.serviceHandler.sendEmptyMessage(5007);
                }
            } else if (hasZipUpdate && !zipDownloadFinish) {
                this.serviceHandler.sendEmptyMessage(5003);
            }
            // A data-resource update posts 12002; the early return gives the same result as the
            // shared return at the end.
            hasDataResUpdate = intent.getBooleanExtra("hasDataResUpdate", false);
            SauLogUtil.infoTypeD("SAUAppService", "service   hasDataResUpdate=" + hasDataResUpdate);
            if (hasDataResUpdate) {
                this.serviceHandler.sendEmptyMessage(12002);
                return 2;
            }
        } else if (action.equals("com.coloros.sau.CHECK_ZIP_UPDATE")) {
            // The zip check time is saved before 13001 and 5001 are queued, in that order.
            long checkTime = System.currentTimeMillis();
            this.checkTimePrefs.putLong("zip_last_check_time", checkTime);
            Message zipCheckMessage = this.serviceHandler.obtainMessage(13001, "zip_check");
            this.serviceHandler.sendMessage(zipCheckMessage);
            this.serviceHandler.sendEmptyMessage(5001);
        } else if (action.equals("com.coloros.sau.APP_JAR_UPGRADE_SERVICE")) {
            // Action 0 posts 7001 with arg1 2, with arg2 0 on network type 1 and 1 otherwise, and
            // with the fileDeleted flag in its data bundle. Action 1 posts 7002. Any other value,
            // including -1 for a missing extra, is ignored.
            int jarAction = intent.getIntExtra("action", -1);
            String pkgName = intent.getStringExtra("pkgName");
            if (jarAction == 0) {
                Message upgradeMessage = this.serviceHandler.obtainMessage(7001);
                upgradeMessage.obj = pkgName;
                upgradeMessage.arg1 = 2;
                if (CommonUtil.getNetworkType(this.appContext) == 1) {
                    upgradeMessage.arg2 = 0;
                } else {
                    upgradeMessage.arg2 = 1;
                }
                boolean fileDeleted = intent.getBooleanExtra("fileDeleted", false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("fileDeleted", fileDeleted);
                upgradeMessage.setData(bundle);
                this.serviceHandler.sendMessage(upgradeMessage);
            } else if (jarAction == 1) {
                Message cancelMessage = this.serviceHandler.obtainMessage(7002);
                cancelMessage.obj = pkgName;
                cancelMessage.arg1 = 2;
                this.serviceHandler.sendMessage(cancelMessage);
            }
        } else if (action.equals("com.coloros.sau.PUSH_QUERY_APP")) {
            // An empty or missing push app name queues nothing; otherwise the query message goes
            // out right after the tagged 13001 message.
            String pushAppName = intent.getStringExtra("pushAppName");
            if (!TextUtils.isEmpty(pushAppName)) {
                Message queryMessage = this.serviceHandler.obtainMessage(1005);
                queryMessage.obj = pushAppName;
                Message networkMessage = this.serviceHandler.obtainMessage(13001, "push_query");
                this.serviceHandler.sendMessage(networkMessage);
                this.serviceHandler.sendMessage(queryMessage);
            }
        } else if (action.equals("com.coloros.sau.PUSH_QUERY_DATARES")) {
            // Same rule as the app push branch, keyed by business code and sent as 12006.
            String pushBusCode = intent.getStringExtra("pushBusCode");
            if (!TextUtils.isEmpty(pushBusCode)) {
                Message queryMessage = this.serviceHandler.obtainMessage(12006);
                queryMessage.obj = pushBusCode;
                Message networkMessage = this.serviceHandler.obtainMessage(13001, "push_query");
                this.serviceHandler.sendMessage(networkMessage);
                this.serviceHandler.sendMessage(queryMessage);
            }
        } else if (action.equals("com.coloros.sau.CHECK_DATARES_UPDATE")) {
            Message dataCheckMessage = this.serviceHandler.obtainMessage(13001, "data_check");
            this.serviceHandler.sendMessage(dataCheckMessage);
            this.serviceHandler.sendEmptyMessage(12001);
        } else if (action.equals("com.coloros.sau.END_USE_NETWORK")) {
            Message endNetworkMessage = this.serviceHandler.obtainMessage(13002);
            this.serviceHandler.sendMessage(endNetworkMessage);
        } else if (action.equals("com.coloros.sau.KILL_SELF_WHEN_IDLE")) {
            SauLogUtil.infoC("SAUAppService", "try kill self");
            // The message is handled on workThread only after the messages queued before it.
            Message killMessage = this.serviceHandler.obtainMessage(15001);
            this.serviceHandler.sendMessage(killMessage);
        } else if ("com.coloros.sau.DATARES_INSTALL_RESULT".equals(action)) {
            // The result goes straight to binderHandler rather than through workThread, and it is
            // dropped when no binder handler is set; a missing result extra counts as 0.
            String busCode = intent.getStringExtra("extra_datares_install_buscode");
            int installResult = intent.getIntExtra("extra_datares_install_result", 0);
            if (this.binderHandler != null) {
                Message resultMessage = this.binderHandler.obtainMessage(14203);
                resultMessage.obj = busCode;
                resultMessage.arg1 = installResult;
                resultMessage.sendToTarget();
            }
        } else if ("com.coloros.sau.INSTALL_RESULT".equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // removeRunnable drops whatever serviceHandler keeps for this request code before
                // the full extras are posted as 4003; a missing code defaults to 0.
                int requestCode = extras.getInt("EXTRA_REQUEST_CODE", 0);
                this.serviceHandler.removeRunnable(requestCode);
                Message resultMessage = this.serviceHandler.obtainMessage(4003);
                resultMessage.setData(extras);
                resultMessage.sendToTarget();
            } else {
                SauLogUtil.warn("SAUAppService", "install result bundle is null");
            }
        }
        return 2;
    }

    @Override
    public void onDestroy() {
        SauLogUtil.infoC("SAUAppService", "SAUAppService.onDestroy");
        // shutdown lets running feedback and install tasks finish; quitSafely handles messages
        // that are already due and then stops the looper, so later posts to serviceHandler are not
        // delivered.
        if (this.executorService != null) {
            this.executorService.shutdown();
        }
        SauLogUtil.infoC("SAUAppService", "unregisterDownloadOberser");
        this.downloadCenter.unregisterCallback();
        this.appContext.unregisterReceiver(this.screenReceiver);
        this.workThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent with BINDER_UPDATE gets ServiceBinder; every other intent, null included,
        // gets WorkCtrlImpl.
        if (intent == null || !"com.coloros.sau.BINDER_UPDATE".equals(intent.getAction())) {
            if (this.localBinder == null) {
                this.localBinder = new WorkCtrlImpl(this);
            }
            return this.localBinder;
        }
        if (this.remoteBinder == null) {
            this.remoteBinder = new ServiceBinder(this);
        }
        return this.remoteBinder;
    }

    /**
     * The count grows by one per failure: the first and second failures store 1 and 2, mark the
     * upgrade status 5 and clear the updating flag; the third reaches 3, deletes the package
     * record and stores 0 again. In every case the old file is removed and the download id is
     * reset to -1.
     */
    private void processDownloadFail(String packageName, int startType, String oldApkPath) {
        int failTime = this.downloadFailTimes.getIntOrDefault(packageName, 0) + 1;
        boolean needReset = false;
        if (failTime >= 3) {
            needReset = true;
        }
        SauLogUtil.infoTypeA("SAUAppService", "processDownloadFail failTime=" + failTime);
        if (this.downloadCallback != null) {
            try {
                // The third argument tells the observer whether this failure reset the record (1)
                // or left it for a retry (0).
                this.downloadCallback.onComplete(packageName, false, needReset ? 1 : 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        boolean forceUpdate = this.forceUpdatePrefs.getBooleanOrDefault(packageName, false);
        SauLogUtil.debugC("SAUAppService", "startType = " + startType + "forceUpdate = " + forceUpdate);
        // Force-stop happens only when the package's force-update flag is set and the start type
        // has bit 67108864; for example, start type 2 never matches.
        if (forceUpdate && (67108864 & startType) != 0) {
            SauLogUtil.infoTypeA("SAUAppService", packageName + " must force update, download fail and type is from appjar, so forcestop package.");
            CommonUtil.requestClearApp(this.appContext, packageName);
        }
        if (needReset) {
            DbHelper.deletePkgRecord(this.appContext, packageName);
            this.downloadFailTimes.putInt(packageName, 0);
        } else {
            this.downloadFailTimes.putInt(packageName, failTime);
            DbHelper.updateUpgradeStatus(this.appContext, packageName, 5);
            DbHelper.updateStatusUpdating(this.appContext, packageName, false);
        }
        removeFile(oldApkPath);
        this.downloadTimes.putLong(packageName, -1L);
    }

    /**
     * Sends a failure feedback result (result 0, type 2, with the reason), deletes the package
     * record and sets the patch-fail flag before telling the observer, then removes both the patch
     * and the new APK file.
     */
    private void processPatchFail(String packageName, int startType, String newApkFileName, String patchFileName, String failReason) {
        startDownloadTask(packageName, 0, 2, failReason, 0);
        DbHelper.deletePkgRecord(this.appContext, packageName);
        this.patchFailPrefs.putBoolean(packageName, true);
        if (this.downloadCallback != null) {
            try {
                this.downloadCallback.onError(packageName, false, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        boolean forceUpdate = this.forceUpdatePrefs.getBooleanOrDefault(packageName, false);
        SauLogUtil.debugC("SAUAppService", "startType = " + startType + ", forceUpdate = " + forceUpdate);
        // Same force-stop rule as for download failures: the flag has to be set and the start type
        // has to carry bit 67108864.
        if (forceUpdate && (67108864 & startType) != 0) {
            SauLogUtil.infoTypeA("SAUAppService", packageName + " must force update, patch fail and type is from appjar, so forcestop package.");
            CommonUtil.requestClearApp(this.appContext, packageName);
        }
        removeFile(patchFileName);
        removeFile(newApkFileName);
    }

    private void processInstallFinish(AppInstallInfo info) {
        if (info != null) {
            SauLogUtil.infoTypeA("SAUAppService", "processInstallFinishData pkg=" + info.pkgName + ", status=" + info.status);
            String packageName = info.pkgName;
            int status = info.status;
            int sauType = info.installType;
            // errorCode is passed on as the request code; processInstallFail treats -1002
            // specially.
            int requestCode = info.errorCode;
            switch (status) {
                case 0:
                    // With bit 32 set, the pair is stored as "package&verCode" through
                    // saveInstalledApp; extractPackageName splits such entries back at the
                    // ampersand.
                    if ((info.flags & 32) != 0) {
                        SauLogUtil.debugTypeA("SAUAppService", "add " + packageName + " & " + info.verCode + " to xml");
                        saveInstalledApp(packageName, info.verCode);
                    }
                    // On success, the record, the quick-app push and both failure trackers are
                    // cleared before the success feedback (result 1, type 0, empty failure text)
                    // and the upgrade broadcast.
                    DbHelper.deletePkgRecord(this.appContext, packageName);
                    PushUtil.removeQuickAppPush(this.appContext, packageName, info.verCode);
                    this.patchFailPrefs.putBoolean(packageName, false);
                    this.installFailTimes.putInt(packageName, 0);
                    startDownloadTask(packageName, 1, 0, "", info.sourceType);
                    sendUpgradeBroadcast(packageName, sauType, info.verCode);
                    if (this.downloadCallback != null) {
                        try {
                            this.downloadCallback.onPause(packageName, true, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    removeFile(info.newApkFileName);
                    // appLabel is handled as a file path here and deleted together with the new
                    // APK.
                    removeFile(info.appLabel);
                    // Opens the same store as forceUpdatePrefs; the flag is written false whether
                    // or not it was set.
                    SharedPrefManager sharedPrefManager = new SharedPrefManager(this.appContext, SharedPrefManager.FORCE_UPDATE_PKG);
                    if (sharedPrefManager.getBooleanOrDefault(packageName, false)) {
                        SauLogUtil.infoTypeA("SAUAppService", "reset forceupdate flag for " + packageName);
                    }
                    sharedPrefManager.putBoolean(packageName, false);
                    // After the helper package is installed, SauStrategy is asked to launch it;
                    // both branches end the method.
                    if (packageName != null && packageName.equals("com.coloros.sauhelper")) {
                        SauStrategy.sendLaunchSauHelper(this.appContext);
                        return;
                    }
                    return;
                case 1:
                    SauLogUtil.error("SAUAppService", "install undo but already finish!");
                    return;
                case 2:
                    SauLogUtil.infoTypeA("SAUAppService", "install failed! " + packageName + ", reason=" + info.errorMessage);
                    processInstallFail(packageName, info.newApkFileName, info.appLabel, info.errorMessage, requestCode, info.verCode, info.sourceType);
                    return;
                case 3:
                    // A timeout goes through the same failure path as status 2, with the fixed
                    // reason "install time out".
                    processInstallFail(packageName, info.newApkFileName, info.appLabel, "install time out", requestCode, info.verCode, info.sourceType);
                    return;
                case 4:
                    // Status 4 keeps the package record, stores the new APK path as the old file
                    // directory and clears the updating flag.
                    DbHelper.updateOldFileDir(this.appContext, packageName, info.newApkFileName);
                    DbHelper.updateStatusUpdating(this.appContext, packageName, false);
                    return;
                default:
                    return;
            }
        }
    }

    private static void saveInstalledApp(String packageName, int verCode) {
        String entry = packageName + "&" + verCode;
        CommonUtil.addForbidUninstallPkg(entry);
    }

    /**
     * A request code of -1002 skips the failure feedback. The count works like this: the first and
     * second failures store 1 and 2; the third stores the version code in installRetryPrefs and
     * resets the count to 0. The record and both files are removed in every case.
     */
    private void processInstallFail(String packageName, String newApkFileName, String appLabel, String failReason, int requestCode, int verCode, int sourceType) {
        if (requestCode != -1002) {
            startDownloadTask(packageName, 0, 3, failReason, sourceType);
        }
        int failTime = this.installFailTimes.getIntOrDefault(packageName, 0) + 1;
        this.installFailTimes.putInt(packageName, failTime);
        SauLogUtil.debugTypeA("SAUAppService", packageName + " installFailTime=" + failTime);
        if (failTime >= 3) {
            this.installRetryPrefs.putInt(packageName, verCode);
            this.installFailTimes.putInt(packageName, 0);
        }
        if (this.downloadCallback != null) {
            try {
                this.downloadCallback.onPause(packageName, false, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        DbHelper.deletePkgRecord(this.appContext, packageName);
        removeFile(newApkFileName);
        removeFile(appLabel);
    }

    /**
     * Null names and missing files are ignored; a failed delete is only logged, so callers carry
     * on either way.
     */
    static void removeFile(String fileName) {
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists() && !file.delete()) {
                SauLogUtil.warn("SAUAppService", file.getName() + " delete failed!");
            }
        }
    }

    private void sendUpgradeBroadcast(String packageName, int type, int newCode) {
        Intent updateIntent = new Intent("android.intent.action.OPPO_SAU_UPGRADE");
        updateIntent.putExtra("pkgName", packageName);
        // Types 1 and 2 are sent as "manual" and type 0 as "silent"; any other type leaves the
        // type extra out. Only receivers holding the named permission get the broadcast.
        if (type == 2 || type == 1) {
            updateIntent.putExtra("type", "manual");
        } else if (type == 0) {
            updateIntent.putExtra("type", "silent");
        }
        updateIntent.putExtra("newCode", newCode);
        this.appContext.sendBroadcast(updateIntent, "oppo.permission.OPPO_COMPONENT_SAFE");
    }

    /**
     * Builds and submits a result feedback report rather than a download. The current and new
     * version codes come from the two version stores, and the failure type is appended to the OTA
     * version after a space; for example, "install time out" gives "<ota version> install time
     * out". The same values also go to DeepSleepReporter.
     */
    private void startDownloadTask(String packageName, int result, int type, String failureType, int operationCode) {
        int basic = new SharedPrefManager(this.appContext, SharedPrefManager.CURRENT_VERSION_INFO).getInt(packageName);
        int apprvd = new SharedPrefManager(this.appContext, SharedPrefManager.NEW_VERSION_INFO).getInt(packageName);
        String otalversion = CommonUtil.getOtaVersion() + " " + failureType;
        Runnable task = new ResultFeedbackRunnable(this.appContext, packageName, basic, apprvd, operationCode, result, type, otalversion);
        this.executorService.execute(task);
        DeepSleepReporter.reportAppStart(this.appContext, packageName, basic, apprvd, result, type, otalversion, operationCode);
    }

    private void processDataResFail(UpgradeInfo info) {
        // The count is kept per code and version: failures 1 to 4 write the record back with its
        // failure fields, the fifth deletes the item. The work file is removed in both cases.
        int num = DataResUtil.incrementDownloadFailTime(this.appContext, info.code, info.version);
        if (num >= 5) {
            DbHelper.deleteDataResItem(this.appContext, info.code, "download fail");
        } else {
            DbHelper.updateDataResDownloadStatus(this.appContext, info);
        }
        removeFile(info.workPath);
    }

    /**
     * "pkg.name&12" yields "pkg.name"; a string without an ampersand is returned whole, and null
     * or empty input yields null.
     */
    public static String extractPackageName(String packageNameWithVersion) {
        return (packageNameWithVersion == null || "".equals(packageNameWithVersion)) ? null : packageNameWithVersion.split("&")[0];
    }

    /**
     * Enables every forwarding path that checks binderHandler; passing null turns them off again.
     */
    public final void setBinderHandler(Handler handler) {
        this.binderHandler = handler;
    }

    /**
     * Each notify method only posts a code to serviceHandler, so callers may be on any thread; the
     * work runs later on workThread in posting order.
     */
    public final void notifyZipDownloadStart(String zipPackage) {
        Message msg = this.serviceHandler.obtainMessage(14101);
        msg.obj = zipPackage;
        msg.sendToTarget();
    }

    public final void notifyZipState(String zipPackage, int zipType) {
        Message msg = this.serviceHandler.obtainMessage(14102);
        msg.obj = zipPackage;
        msg.arg1 = zipType;
        msg.sendToTarget();
    }

    public final void notifyZipPause(String zipPackage) {
        Message msg = this.serviceHandler.obtainMessage(14103);
        msg.obj = zipPackage;
        msg.sendToTarget();
    }

    public final void notifyZipFinish(String zipPackage) {
        Message msg = this.serviceHandler.obtainMessage(14104);
        msg.obj = zipPackage;
        msg.sendToTarget();
    }

    public final void notifyZipFail(String zipPackage) {
        Message msg = this.serviceHandler.obtainMessage(14106);
        msg.obj = zipPackage;
        msg.sendToTarget();
    }

    /**
     * The check is on binderHandler, but the message goes to serviceHandler as 14105; without a
     * binder handler the progress is not queued at all.
     */
    public final void notifyBinderDownloadProgress(String pkgName, int zip) {
        if (this.binderHandler != null) {
            Message msg = this.serviceHandler.obtainMessage(14105);
            msg.obj = pkgName;
            msg.arg1 = zip;
            msg.sendToTarget();
        }
    }

    public final void notifyDataResStart(String busCode) {
        Message msg = this.serviceHandler.obtainMessage(14301);
        msg.obj = busCode;
        msg.sendToTarget();
    }

    public final void notifyDataResState(String busCode, int state) {
        Message msg = this.serviceHandler.obtainMessage(14302);
        msg.obj = busCode;
        msg.arg1 = state;
        msg.sendToTarget();
    }

    public final void notifyDataResPause(String busCode) {
        Message msg = this.serviceHandler.obtainMessage(14303);
        msg.obj = busCode;
        msg.sendToTarget();
    }

    public final void notifyDataResFinish(String busCode) {
        Message msg = this.serviceHandler.obtainMessage(14304);
        msg.obj = busCode;
        msg.sendToTarget();
    }

    public final void notifyDataResFail(String busCode) {
        Message msg = this.serviceHandler.obtainMessage(14306);
        msg.obj = busCode;
        msg.sendToTarget();
    }

    /**
     * As with zip progress, the check is on binderHandler while the message is posted to
     * serviceHandler as 14305.
     */
    public final void notifyDataResProgress(String busCode, int percent) {
        if (this.binderHandler != null) {
            Message msg = this.serviceHandler.obtainMessage(14305);
            msg.obj = busCode;
            msg.arg1 = percent;
            msg.sendToTarget();
        }
    }

    /**
     * The last argument is sent as "status", using the download-center values 2, 4, 8 or 16, or 32
     * from reportDownloadProgress.
     */
    private void broadcastDownloadProgress(String pkgName, long currentSize, long totalSize, long speed, int max) {
        if (this.binderHandler != null) {
            Message message = this.binderHandler.obtainMessage(14002);
            message.obj = pkgName;
            Bundle data = new Bundle();
            data.putLong("currentSize", currentSize);
            data.putLong("totalSize", totalSize);
            data.putLong("speed", speed);
            data.putInt("status", max);
            message.setData(data);
            message.sendToTarget();
        }
    }

    /**
     * Data-resource variant of the progress forwarding, sent as 14202 instead of 14002; when no
     * binder handler is set it logs a warning instead.
     */
    final void notifyBinderDownloadProgressStub(String pkgName, long currentSize, long totalSize, long speed, int max) {
        if (this.binderHandler != null) {
            Message message = this.binderHandler.obtainMessage(14202);
            message.obj = pkgName;
            Bundle data = new Bundle();
            data.putLong("currentSize", currentSize);
            data.putLong("totalSize", totalSize);
            data.putLong("speed", speed);
            data.putInt("status", max);
            message.setData(data);
            message.sendToTarget();
            return;
        }
        SauLogUtil.warn("SAUAppService", "inter binder handler is null");
    }

    /**
     * Handles one zip download snapshot. The status is compared with the last one stored, so a
     * repeated success or failure is skipped. Paused, pending and running snapshots only log or
     * return. A new success is verified by size and MD5 and then queued as 5005 with the zip
     * details; a failed verification or a new failure status ends in handleZipDownloadFail.
     */
    static void processZipDownloadInfo(SAUAppService service, DownloadInfoData data) {
        if (data != null) {
            ZipConfigInfo zipInfo = ZipVersionInfo.parseExtra(data.mExtra);
            if (zipInfo == null) {
                SauLogUtil.error("SAUAppService", "Error: can't parse zip download info from extra.");
                return;
            }
            String zipName = zipInfo.zipName;
            int status = data.mStatus;
            SharedPrefManager statusPrefs = new SharedPrefManager(service.appContext, SharedPrefManager.DOWNLOAD_STATUS_CHECK);
            int zipType = 1;
            // One key is shared by every zip, unlike the per-package keys used for apps and data
            // resources; lastStatus still holds the previous value for the checks below.
            int lastStatus = statusPrefs.getIntOrDefault("last_zip_download_status", 1);
            if (status != lastStatus) {
                statusPrefs.putInt("last_zip_download_status", status);
            }
            long totalBytes = data.mTotalBytes;
            long currentBytes = data.mCurrentBytes;
            String fileName = data.mFileName;
            SauLogUtil.debugTypeZ("SAUAppService", "[" + zipName + "] total=" + totalBytes + ",current=" + currentBytes + ",status=" + status);
            // download status: 4 paused, 8 succeeded, 16 failed
            if (status == 4) {
                SauLogUtil.debugTypeZ("SAUAppService", "zip download paused! reason=" + data.mReason);
                return;
            }
            if (status != 8) {
                if (status != 16) {
                    return;
                }
                if (status == lastStatus) {
                    return;
                }
            } else {
                if (status == lastStatus) {
                    return;
                }
                // A partial wake lock (level 1) with a 2 s timeout keeps the CPU awake during
                // verification and releases itself without an explicit release call.
                service.powerManager.newWakeLock(1, "sau:zip_download_success").acquire(2000L);
                // The byte count has to match both the download center's total and the size
                // recorded in the zip extra before the MD5 is computed.
                if (currentBytes == totalBytes && currentBytes == zipInfo.zipSize) {
                    File file = new File(fileName);
                    SauFileUtil.getInstance();
                    String md5 = SauFileUtil.getFileMd5(file);
                    if (md5 != null && md5.equalsIgnoreCase(zipInfo.zipMd5)) {
                        new SharedPrefManager(service.appContext, SharedPrefManager.HAS_UPDATE_INFO).remove(zipName);
                        service.downloadTimes.putLong(zipName, -1L);
                        long now = System.currentTimeMillis();
                        // The default equals now only when no time is stored, so the first
                        // verified download time is kept and later successes do not move it
                        // forward.
                        if (service.checkTimePrefs.getLongOrDefault(zipName, now) == now) {
                            service.checkTimePrefs.putLong(zipName, now);
                        }
                        SauLogUtil.debugTypeZ("SAUAppService", "zip download and verify succeed!!! " + zipName);
                        new SharedPrefManager(service.appContext, SharedPrefManager.VAB_UPDATE).clearAll();
                        // Pending 5005 messages are removed first, so only the newest verified zip
                        // is queued for handling.
                        service.serviceHandler.removeMessages(5005);
                        Message message = service.serviceHandler.obtainMessage(5005);
                        Bundle bundle = new Bundle();
                        bundle.putString("zipName", zipName);
                        bundle.putString("zipSystemMd5", zipInfo.systemPatchMd5);
                        bundle.putInt("zipSystemSize", zipInfo.systemPatchSize);
                        bundle.putString("zipdataMd5", zipInfo.dataMd5);
                        bundle.putInt("zipdataSize", zipInfo.dataSize);
                        message.setData(bundle);
                        service.serviceHandler.sendMessage(message);
                        int updateType = zipInfo.updateType;
                        String targetOtaVersion = zipInfo.newVersion;
                        String targetRomVersion = zipInfo.newDataVersion;
                        long zipSize = zipInfo.zipSize;
                        String otaVersion = CommonUtil.getOtaVersion();
                        String romVersion = CommonUtil.getOtaRomVersion();
                        // "000" means the target equals the current version
                        if ("000".equals(targetRomVersion)) {
                            targetRomVersion = romVersion;
                        }
                        if ("000".equals(targetOtaVersion)) {
                            targetOtaVersion = otaVersion;
                        }
                        String currentVersion = otaVersion + "_" + romVersion;
                        String targetVersion = targetOtaVersion + "_" + targetRomVersion;
                        // The type is derived from the update bits: 12 (bits 4 and 8) gives 2, 4
                        // alone gives 0, and any value without bit 4 keeps the default 1.
                        int systemFlag = updateType & 4;
                        if (systemFlag != 0 && (8 & updateType) != 0) {
                            zipType = 2;
                        } else if (systemFlag != 0) {
                            zipType = 0;
                        }
                        DownloadFeedbackTask task = new DownloadFeedbackTask(service.appContext, "zip_pkg", otaVersion, targetOtaVersion, currentVersion, targetVersion, zipType, zipSize);
                        service.executorService.execute(task);
                        DeepSleepReporter.reportZipDownloadSuccess(service.appContext, otaVersion, targetOtaVersion, currentVersion, targetVersion, zipType);
                        return;
                    }
                    SauLogUtil.debugTypeZ("SAUAppService", "zip download success but md5 verify fail!!!!  dabase md5=" + zipInfo.zipMd5 + "   realMd5=" + md5);
                } else {
                    SauLogUtil.debugTypeZ("SAUAppService", "zip download success but size not rigth!");
                }
            }
            CommonUtil.handleZipDownloadFail(service.appContext, zipName);
        }
    }

    static boolean verifyZipFile(SAUAppService service, String zipFileName, String expectedMd5) {
        // The name is resolved against the download directory; a missing file gives a null MD5 and
        // the check fails, and the case of the hex digits does not matter.
        String path = CommonUtil.getDownloadDir(service.appContext) + File.separator + zipFileName;
        File file = new File(path);
        SauFileUtil.getInstance();
        String realMd5 = SauFileUtil.getFileMd5(file);
        if (realMd5 == null || !realMd5.equalsIgnoreCase(expectedMd5)) {
            SauLogUtil.infoC("SAUAppService", "verifyZipFile failed  md5= " + expectedMd5 + " realMd5=" + realMd5);
            return false;
        }
        return true;
    }

    /**
     * The MD5 check of verifyZipFile for a file given by its whole path, such as a part unzipped
     * into the zip directory.
     */
    static boolean verifyZipMd5(SAUAppService service, String filePath, String expectedMd5) {
        String realMd5 = SauFileUtil.getFileMd5(new File(filePath));
        if (realMd5 == null || !realMd5.equalsIgnoreCase(expectedMd5)) {
            SauLogUtil.infoC("SAUAppService", "verifyZipMd5 failed  md5= " + expectedMd5 + " realMd5=" + realMd5);
            return false;
        }
        return true;
    }

    static void sendZipStateToBinder(SAUAppService service, String zipPackage, int state) {
        if (service.binderHandler != null) {
            Message message = service.binderHandler.obtainMessage(14001);
            message.obj = zipPackage;
            message.arg1 = state;
            message.sendToTarget();
        }
    }

    /**
     * Handles one app download snapshot, with the last status stored per package: pause and
     * progress update the record and notify; a new failure goes to processDownloadFail. A new
     * success is verified and leads to patching through message 3001.
     */
    static void processAppDownloadInfo(SAUAppService service, DownloadInfoData data) {
        if (data != null) {
            DownloadExtra extra = DownloadInfo.parseExtra(data.mExtra);
            if (extra == null) {
                SauLogUtil.error("SAUAppService", "Error: can't parce download info from extra.");
                return;
            }
            String pkgName = extra.code;
            int status = data.mStatus;
            SharedPrefManager statusPrefs = new SharedPrefManager(service.appContext, SharedPrefManager.DOWNLOAD_STATUS_CHECK);
            // Defaults to 1, so the very first pending snapshot for a package counts as unchanged;
            // success and failure are acted on only when they differ from the stored status.
            int lastStatus = statusPrefs.getIntOrDefault(pkgName, 1);
            if (status != lastStatus) {
                statusPrefs.putInt(pkgName, status);
            }
            long totalBytes = data.mTotalBytes;
            long currentBytes = data.mCurrentBytes;
            long speed = data.mDownloadSpeed;
            String fileName = data.mFileName;
            int downloadFlag = extra.startType;
            long reason = data.mReason;
            SauLogUtil.infoTypeA("SAUAppService", "[" + pkgName + "] total=" + totalBytes + ",current=" + currentBytes + ",status=" + status);
            // download status: 1 pending, 2 running, 4 paused, 8 succeeded, 16 failed
            if (status == 4) {
                SauLogUtil.infoTypeA("SAUAppService", "download paused! reason=" + reason);
                DbHelper.updateUpgradeStatus(service.appContext, extra.code, 3);
                if (service.downloadCallback != null) {
                    try {
                        service.downloadCallback.onProgress(pkgName, reason);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Start type 0 marks a silent download, whose updating flag is cleared while it is
                // paused.
                if (extra.startType == 0) {
                    SauLogUtil.infoTypeA("SAUAppService", "silent downloading paused!");
                    DbHelper.updateStatusUpdating(service.appContext, extra.code, false);
                }
                boolean forceUpdate = service.forceUpdatePrefs.getBooleanOrDefault(pkgName, false);
                SauLogUtil.debugC("SAUAppService", "downloadFlag = " + downloadFlag + ",reason = " + reason + ",forceUpdate = " + forceUpdate);
                // Here the force-stop also needs pause reason 5, on top of the force-update flag
                // and start-type bit 67108864.
                if (forceUpdate && (67108864 & downloadFlag) != 0 && reason == 5L) {
                    SauLogUtil.infoTypeA("SAUAppService", pkgName + " must force update, download paused by app and type is from appjar, so forcestop package,reason =" + reason);
                    CommonUtil.requestClearApp(service.appContext, pkgName);
                }
                service.broadcastDownloadProgress(pkgName, currentBytes, totalBytes, speed, 4);
                return;
            }
            if (status != 8) {
                if (status != 16) {
                    switch (status) {
                        // A pending snapshot updates the record and observer but breaks out
                        // without forwarding progress to the binder handler.
                        case 1:
                            DbHelper.updateUpgradeStatus(service.appContext, extra.code, 1);
                            if (service.downloadCallback != null) {
                                try {
                                    service.downloadCallback.onStart(pkgName);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 2:
                            // The byte count is stored together with the start type on every
                            // running snapshot before progress is forwarded with status 2.
                            DbHelper.updateDownloadedSize(service.appContext, pkgName, (int) currentBytes, extra.startType);
                            if (service.downloadCallback != null) {
                                try {
                                    service.downloadCallback.onProgressDetail(pkgName, currentBytes, totalBytes, speed);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            service.broadcastDownloadProgress(pkgName, currentBytes, totalBytes, speed, 2);
                            return;
                        default:
                            break;
                    }
                } else if (status != lastStatus) {
                    service.processDownloadFail(pkgName, downloadFlag, fileName);
                }
            } else if (status != lastStatus) {
                // A partial wake lock with a 500 ms timeout covers the verification below.
                service.powerManager.newWakeLock(1, "sau:sau_download_success").acquire(500L);
                // Size must match both the total and the size from the download extra, then the
                // MD5 must match; either mismatch goes through processDownloadFail and forwards
                // status 16.
                if (currentBytes == totalBytes && currentBytes == extra.size) {
                    File file = new File(fileName);
                    SauFileUtil.getInstance();
                    String md5 = SauFileUtil.getFileMd5(file);
                    if (md5 != null && md5.equalsIgnoreCase(extra.md5)) {
                        SauLogUtil.infoTypeA("SAUAppService", "download and verify succeed!!!!!!!!!! " + pkgName);
                        DbHelper.markDownloadSuccess(service.appContext, pkgName, fileName);
                        service.downloadFailTimes.putInt(pkgName, 0);
                        if (service.downloadCallback != null) {
                            try {
                                service.downloadCallback.onComplete(pkgName, true, 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        long size = extra.size;
                        int basic = new SharedPrefManager(service.appContext, SharedPrefManager.CURRENT_VERSION_INFO).getInt(pkgName);
                        int apprvd = new SharedPrefManager(service.appContext, SharedPrefManager.NEW_VERSION_INFO).getInt(pkgName);
                        DownloadFeedbackTask task = new DownloadFeedbackTask(service.appContext, pkgName, basic, apprvd, size);
                        service.executorService.execute(task);
                        DeepSleepReporter.reportAppDownloadSuccess(service.appContext, pkgName, basic, apprvd);
                        service.downloadTimes.putLong(pkgName, -1L);
                        // A patch is queued as 3001 only when PatchUtil returns patch info for
                        // this download type; otherwise only the success progress is forwarded.
                        PatchInfo info = PatchUtil.createPatchInfo(pkgName, extra.type, fileName, extra.md5All, extra.startType);
                        if (info != null) {
                            Message message = service.serviceHandler.obtainMessage(3001);
                            message.obj = info;
                            service.serviceHandler.sendMessage(message);
                        }
                        service.broadcastDownloadProgress(pkgName, currentBytes, totalBytes, speed, 8);
                        return;
                    }
                    SauLogUtil.infoTypeA("SAUAppService", "download success but md5 verify fail!!!!  dabase md5=" + extra.md5 + "   realMd5=" + md5);
                    service.processDownloadFail(pkgName, downloadFlag, fileName);
                    service.broadcastDownloadProgress(pkgName, currentBytes, totalBytes, speed, 16);
                    return;
                }
                SauLogUtil.infoTypeA("SAUAppService", "download success but size not rigth!");
                service.processDownloadFail(pkgName, downloadFlag, fileName);
                service.broadcastDownloadProgress(pkgName, currentBytes, totalBytes, speed, 16);
                return;
            }
        }
    }

    /**
     * Handles the result of one patch step: success records the new APK and either stops (download
     * only), notifies the binder path, or queues install message 4001. Failure goes through
     * processPatchFail.
     */
    static void processPatchFinish(SAUAppService service, PatchInfo info) {
        if (info == null) {
            return;
        }
        String packageName = info.packageName;
        int status = info.status;
        String newApkFileName = info.newApkFileName;
        SauLogUtil.infoTypeA("SAUAppService", "processPatchFinishData pkg=" + packageName + ", status=" + status + ", newApkFileName=" + newApkFileName);
        switch (status) {
            case 0:
                // A false result from markPatchFinished is retried once; the second result is not
                // checked.
                if (!DbHelper.markPatchFinished(service.appContext, packageName, newApkFileName)) {
                    SauLogUtil.error("SAUAppService", "updatePatchSuccess failed, try again " + packageName);
                    DbHelper.markPatchFinished(service.appContext, packageName, newApkFileName);
                }
                if (service.downloadCallback != null) {
                    try {
                        service.downloadCallback.onError(packageName, true, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Download-only requests stop after the patch; those from the internal binder also
                // get 14105 with arg1 0, the rest get nothing further.
                if (CommonUtil.isDownloadOnly(info.startType)) {
                    if (CommonUtil.isFromInterBinder(info.startType)) {
                        Message message = service.serviceHandler.obtainMessage(14105);
                        message.obj = info.packageName;
                        message.arg1 = 0;
                        message.sendToTarget();
                        return;
                    }
                    break;
                }
                Message installMessage = service.serviceHandler.obtainMessage(4001);
                installMessage.obj = packageName;
                // The start type rides in arg1, so the install step can apply the same start-type
                // bits.
                installMessage.arg1 = info.startType;
                service.serviceHandler.sendMessage(installMessage);
                return;
            case 1:
                SauLogUtil.error("SAUAppService", "patch undo but already finish!");
                break;
            case 2:
                SauLogUtil.infoTypeA("SAUAppService", "patch failed! pkg=" + packageName + ", reason=" + info.reason);
                service.processPatchFail(packageName, info.startType, info.newApkFileName, info.patchFileName, info.reason);
                return;
            default:
                break;
        }
    }

    static void startInstall(SAUAppService service, AppInstallInfo info) {
        if (info == null) {
            return;
        }
        SauLogUtil.infoTypeA("SAUAppService", "start install " + info.newApkFileName);
        // The runnable gets serviceHandler so its result can come back through the looper; it runs
        // on the pool, not on workThread.
        InstallRunnable task = new InstallRunnable(service.appContext, service.serviceHandler, info);
        service.executorService.execute(task);
    }

    /**
     * Linear scan of AppInstallInfo items that skips null entries and null package names; a null
     * name or a null or empty list returns false.
     */
    static boolean containsPackage(String packageName, List list) {
        if (packageName != null && list != null && !list.isEmpty()) {
            for (int index = 0; index < list.size(); index++) {
                AppInstallInfo item = (AppInstallInfo) list.get(index);
                if (item != null) {
                    String pkgName = item.pkgName;
                    if (pkgName != null && pkgName.equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    static void sendInstallStateToBinder(SAUAppService service, String pkgName, int state) {
        if (service.binderHandler == null) {
            SauLogUtil.warn("SAUAppService", "inter binder handler is null");
            return;
        }
        // Sent as 14003 with the state in arg1; without a binder handler the state is only logged
        // as missing.
        Message message = service.binderHandler.obtainMessage(14003);
        message.obj = pkgName;
        message.arg1 = state;
        message.sendToTarget();
    }

    /**
     * Unlike the other force-stop paths, this checks only the force-update flag, not the
     * start-type bit.
     */
    static void forceStopIfNeeded(SAUAppService service, String packageName) {
        if (service.forceUpdatePrefs.getBooleanOrDefault(packageName, false)) {
            SauLogUtil.infoTypeA("SAUAppService", packageName + " must force update, install fail and type is from appjar, so forcestop package.");
            CommonUtil.requestClearApp(service.appContext, packageName);
        }
    }

    /**
     * Handles one data-resource snapshot, keyed by business code. The database record is updated
     * for pause, progress and failure, and every branch forwards progress through
     * notifyBinderDownloadProgressStub. A new success is verified and hands the code to
     * DataResService.
     */
    static void processDataResDownloadInfo(SAUAppService service, DownloadInfoData data) {
        if (data != null) {
            UpgradeInfo extraInfo = UpgradeInfo.parse(data.mExtra);
            if (extraInfo == null) {
                SauLogUtil.error("SAUAppService", "Error: can't parse datares download info from extra.");
                return;
            }
            String name = extraInfo.extraInfo;
            String busCode = extraInfo.code;
            int status = data.mStatus;
            SharedPrefManager statusPrefs = new SharedPrefManager(service.appContext, SharedPrefManager.DOWNLOAD_STATUS_CHECK);
            int lastStatus = statusPrefs.getIntOrDefault(busCode, 1);
            if (status != lastStatus) {
                statusPrefs.putInt(busCode, status);
            }
            long totalBytes = data.mTotalBytes;
            long currentBytes = data.mCurrentBytes;
            long speed = data.mDownloadSpeed;
            String fileName = data.mFileName;
            SauLogUtil.infoTypeD("SAUAppService", "[" + busCode + "][" + name + "] total=" + totalBytes + ",current=" + currentBytes + ",status=" + status);
            // The stored record is loaded and changed in place; checkTime, workPath, errorType and
            // failReason carry the bytes, file and error state written back by
            // updateDataResDownloadStatus.
            UpgradeInfo record = DbHelper.queryDataResByBusiness(service.appContext, busCode);
            if (status == 4) {
                record.status = 3;
                record.checkTime = currentBytes;
                record.workPath = fileName;
                record.errorType = 0;
                record.failReason = "";
                DbHelper.updateDataResDownloadStatus(service.appContext, record);
                service.notifyBinderDownloadProgressStub(busCode, currentBytes, totalBytes, speed, 4);
                SauLogUtil.infoTypeD("SAUAppService", "datares " + record.code + " download paused! reason=" + data.mReason);
                return;
            }
            if (status != 8) {
                if (status != 16) {
                    switch (status) {
                        case 1:
                            service.notifyBinderDownloadProgressStub(busCode, currentBytes, totalBytes, speed, 1);
                            return;
                        case 2:
                            record.status = 2;
                            record.checkTime = currentBytes;
                            record.workPath = fileName;
                            record.errorType = 0;
                            record.failReason = "";
                            DbHelper.updateDataResDownloadStatus(service.appContext, record);
                            service.notifyBinderDownloadProgressStub(busCode, currentBytes, totalBytes, speed, 2);
                            return;
                        default:
                            break;
                    }
                } else if (status != lastStatus) {
                    // A new failure sets status 5 and error -1 before processDataResFail counts
                    // it; a repeated failure status does nothing.
                    record.errorType = -1;
                    record.failReason = "download center fail";
                    record.workPath = fileName;
                    record.status = 5;
                    record.checkTime = currentBytes;
                    service.processDataResFail(record);
                    service.notifyBinderDownloadProgressStub(busCode, currentBytes, totalBytes, speed, 16);
                }
            } else if (status != lastStatus) {
                // A record already in status 4, 6, 7 or 8 is treated as done, so a second success
                // callback is logged and rejected.
                if (record.status != 6 && record.status != 4 && record.status != 7 && record.status != 8) {
                    service.powerManager.newWakeLock(1, "sau:zip_download_success").acquire(2000L);
                    // The size is compared with record.updateTime and the MD5 with
                    // record.versionName; a mismatch sets status 5 with its own fail reason and
                    // goes through processDataResFail.
                    if (currentBytes == totalBytes && currentBytes == record.updateTime) {
                        File file = new File(fileName);
                        SauFileUtil.getInstance();
                        String md5 = SauFileUtil.getFileMd5(file);
                        if (md5 != null && md5.equalsIgnoreCase(record.versionName)) {
                            SauLogUtil.infoTypeD("SAUAppService", "datares " + record.code + " download and verify succeed!!! " + fileName);
                            record.status = 4;
                            record.workPath = fileName;
                            record.checkTime = currentBytes;
                            record.errorType = 0;
                            record.failReason = "";
                            DbHelper.updateDataResDownloadStatus(service.appContext, record);
                            DataResUtil.resetDownloadFailTime(service.appContext, record.code, record.version);
                            DataResFeedbackTask task = new DataResFeedbackTask(service.appContext, record, 0);
                            service.executorService.execute(task);
                            DeepSleepReporter.reportDataResDownloadSuccess(service.appContext, record);
                            // A verified file resets the fail count, submits feedback and starts
                            // DataResService with the same action and extra as startDataResUpdate.
                            Intent intent = new Intent(service, DataResService.class);
                            intent.setAction("com.coloros.sau.DATARES_UPDATE");
                            intent.putExtra("code", record.code);
                            service.appContext.startService(intent);
                        } else {
                            SauLogUtil.error("SAUAppService", "datares  " + record.code + " download success but md5 verify fail!!!!  dabase md5=" + record.versionName + "   realMd5=" + md5);
                            record.status = 5;
                            record.errorType = -1;
                            record.failReason = "download md5 dismatch, find " + md5;
                            record.workPath = fileName;
                            record.checkTime = currentBytes;
                            service.processDataResFail(record);
                        }
                    } else {
                        SauLogUtil.infoTypeD("SAUAppService", "datares " + record.code + " download success but size not rigth!");
                        record.status = 5;
                        record.errorType = -1;
                        record.failReason = "size error";
                        record.workPath = fileName;
                        record.checkTime = currentBytes;
                        service.processDataResFail(record);
                    }
                    // The final status picks the forwarded value: 8 when the record reached 4, 16
                    // otherwise.
                    service.notifyBinderDownloadProgressStub(busCode, currentBytes, totalBytes, speed, record.status == 4 ? 8 : 16);
                    return;
                }
                SauLogUtil.error("SAUAppService", record.code + "/" + record.status + " already download success, reject duplicated download callback");
                return;
            }
        }
    }

    static void sendDataResStateToBinder(SAUAppService service, String busCode, int state) {
        if (service.binderHandler == null) {
            SauLogUtil.warn("SAUAppService", "inter binder handler is null");
            return;
        }
        // Sent as 14201 with the state in arg1; without a binder handler the state is only logged
        // as missing.
        Message message = service.binderHandler.obtainMessage(14201);
        message.obj = busCode;
        message.arg1 = state;
        message.sendToTarget();
    }

    static void startDataResUpdate(SAUAppService service, String busCode) {
        // Starts DataResService with the DATARES_UPDATE action and the business code as "code",
        // the same intent the verified-download path sends.
        Intent intent = new Intent(service, DataResService.class);
        intent.setAction("com.coloros.sau.DATARES_UPDATE");
        intent.putExtra("code", busCode);
        service.appContext.startService(intent);
    }
}
