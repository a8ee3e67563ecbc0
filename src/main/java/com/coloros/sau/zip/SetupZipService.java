/*
 * Runs the install step for a downloaded setup package and then ends the process with a reported
 * result. onStartCommand turns the two accepted actions into messages for workHandler, which runs
 * on the background handlerThread. The static helpers then run the setup script through
 * HephaestusProxy, ask the server whether a download is allowed, and close a run through
 * finishSetup, onSetupFailed or onSetupSuccess. These share the state onCreate sets up:
 * appContext, executor, wakeLock, powerManager, setupInfo and zipDescription. onCreate must run
 * before any helper that takes the service. Each closing path resets setupRunning and the Settings
 * flag, queues a ResultFeedbackRunnable on executor, and kills the process unless a reboot is
 * pending.
 */
package com.coloros.sau.zip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.abupdate.UpdateManager;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.update.RequestBuilder;
import com.coloros.sau.update.ResponseParser;
import com.coloros.sau.update.ResultFeedbackRunnable;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.HephaestusProxy;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.util.StatisticsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class SetupZipService extends Service {
    static final String TAG = "SetupZipService";
    /**
     * Message codes handled by workHandler on handlerThread; MSG_SHOW_REBOOT_DIALOG is posted by
     * onSetupSuccess when a reboot is needed but the screen is on.
     */
    static final int MSG_SETUP_BEGIN = 5010;
    static final int MSG_SHOW_REBOOT_DIALOG = 5015;
    static final int MSG_SAU_AB_CHECK_REBOOT = 5017;

    /**
     * The only actions onStartCommand acts on; any other non-null action queues no message and
     * just returns.
     */
    static final String SAU_ZIP_UPGRADE_SERVICE = "oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE";
    static final String SAU_AB_CHECK_REBOOT = "oppo.intent.action.SAU_AB_CHECK_REBOOT";

    final Handler mainHandler = new SetupMessageHandler(this);
    /**
     * Assigned in onCreate from the started handlerThread's looper, so it is null before onCreate
     * runs.
     */
    SetupZipHandler workHandler;
    final HandlerThread handlerThread =
            new HandlerThread("SetupZipService", Process.THREAD_PRIORITY_BACKGROUND);

    Context appContext;
    ExecutorService executor;

    PowerManager powerManager = null;
    WakeLock wakeLock = null;
    UpdateManager zipUpdater;
    RebootDialog rebootDialog;
    /**
     * onSetupFailed and onSetupSuccess read its fields with no null check, so it must be set
     * before either is called; finishSetup reports only when it is non-null.
     */
    ZipUpdateInfo setupInfo = null;
    ZipDescription zipDescription;
    /**
     * Stops a second MSG_SETUP_BEGIN from being queued while one run is active; every closing path
     * sets it back to false.
     */
    boolean setupRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        handlerThread.start();
        // HandlerThread.getLooper returns null for a thread that has not been started, so start()
        // must come first.
        workHandler = new SetupZipHandler(this, handlerThread.getLooper());
        zipDescription = new ZipDescription();
        executor = Executors.newCachedThreadPool();
        powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        rebootDialog = new RebootDialog(appContext);
        // The lock is created here but not acquired; every release site checks isHeld first.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_setup");
        // On devices without A/B update support zipUpdater stays null.
        if (ABUpdateUtils.isSupportABUpdate())
            zipUpdater = UpdateManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The shared flag is reset to 0 on every start command, before the intent is even checked.
        Settings.System.putInt(appContext.getContentResolver(), "com.coloros.sau.setup_running", 0);

        // A null intent or action ends through finishSetup with self false, so nothing is
        // reported, but the process is still killed.
        if (intent == null) {
            SauLogUtil.infoTypeZ(TAG, "ZipService onStartCommand intent = null");
            finishSetup(false, "intent is null", false);
            return START_NOT_STICKY;
        }

        final String action = intent.getAction();
        SauLogUtil.infoTypeZ(TAG, "ZipService onStartCommand action = " + action);
        if (action == null) {
            finishSetup(false, "action is null", false);
            return START_NOT_STICKY;
        }

        if (action.equals(SAU_ZIP_UPGRADE_SERVICE)) {
            // Only the setup action is guarded by setupRunning; an AB reboot check is queued even
            // during a run.
            if (setupRunning) {
                SauLogUtil.infoTypeZ(TAG, "zip set up running, return!");
                return START_NOT_STICKY;
            }
            workHandler.sendEmptyMessage(MSG_SETUP_BEGIN);
        } else if (action.equals(SAU_AB_CHECK_REBOOT)) {
            workHandler.sendEmptyMessage(MSG_SAU_AB_CHECK_REBOOT);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        SauLogUtil.infoTypeZ(TAG, "ZipService.onDestroy");

        // shutdown refuses new tasks but lets already queued feedback tasks keep running.
        if (executor != null)
            executor.shutdown();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // quitSafely handles messages that are already due, then stops the looper.
        handlerThread.quitSafely();
        super.onDestroy();
    }

    /*************************     internal functions     **************************/

    /**
     * Recursively delete all files under the directory
     */
    /**
     * Reports a failed setup the way the system reports a failed update, with the reason in
     * errLine, to this package's result receiver.
     */
    final void sendUpdateBroadcast(String reason) {
        Intent intent = new Intent("oppo.intent.action.OPPO_SAU_UPDATE_FAILED");
        // Restricting the broadcast to this package and to receivers holding the given permission
        // means only this app's receiver gets the failure reason.
        intent.setPackage(getPackageName());
        intent.putExtra("errLine", reason);
        sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
    }

    final void clearSetupDir() {
        deleteRecursive(CommonUtil.getZipDir(appContext));
    }

    /**
     * Deletes a file, or a directory after its contents, depth first; a path that is neither (for
     * example, one that does not exist) is left alone, and failed deletes are only logged.
     */
    private void deleteRecursive(File f) {
        if (f.isFile()) {
            if (!f.delete()) {
                SauLogUtil.warn(TAG, f.getName() + " delete failed!");
            }
            return;
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            // A null listing is treated like an empty directory, so the directory itself is
            // deleted directly.
            if (files == null || files.length == 0) {
                if (!f.delete()) {
                    SauLogUtil.warn(TAG, f.getName() + " delete failed!");
                }
                return;
            }
            int len = files.length;
            for (int k = 0; k < len; k++) {
                deleteRecursive(files[k]);
            }
            // The parent is deleted after its children, so this fails and is logged if any child
            // could not be removed.
            if (!f.delete()) {
                SauLogUtil.warn(TAG, f.getName() + " delete failed!");
            }
        }
    }

    /**
     * execute setup from setupFile
     */
    static boolean runSetupFile(String setupFile) {
        File config = new File(setupFile);
        if (!config.exists()) {
            SauLogUtil.infoTypeZ(TAG, "zip setupFile not exist: " + setupFile);
            return false;
        }
        // Returns false without running anything if the script is missing or can't be read, or a
        // shutdown is in progress. True only means the script text was passed to queryStatus.
        CommonUtil.removeSetupScript();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The property defaults to 2 when unset, so only an explicit 0 or 1 stops the run; for
        // example, a value of 1 returns false before any property is changed.
        int shutDownValue = SystemProperties.getInt("sys.shutdown.requested", 2);
        SauLogUtil.infoTypeZ(TAG, "zip shutDownValue = " + shutDownValue);
        //start setup is shutdown is running, waitting for next boot
        if (1 == shutDownValue || 0 == shutDownValue)
            return false;

        // These properties are set before the script is read, so they stay set even if reading
        // fails below and false is returned.
        SystemProperties.set("oppo.sau.install.zip", "0");
        SystemProperties.set("oppo.sau.hephaestus", "1");
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        HephaestusProxy proxy = new HephaestusProxy();
        FileInputStream inst = null;
        String scripts = null;
        try {
            inst = new FileInputStream(config);
            // The buffer is sized by available() and filled with a single read, which treats the
            // whole local file as one chunk.
            byte[] buffers = new byte[inst.available()];
            inst.read(buffers);
            scripts = new String(buffers, "utf-8");
        } catch (Exception ex) {
            SauLogUtil.infoTypeZ(TAG, "failed parsing setupFile");
            return false;
        } finally {
            if (inst != null) {
                try {
                    inst.close();
                } catch (Exception ex) {
                    SauLogUtil.infoTypeZ(TAG, "failed to close FileInputStream");
                }
            }
        }
        SauLogUtil.infoTypeZ(TAG, "zip exec setup : " + scripts);
        // The result of queryStatus is not checked; true is returned once the script text has been
        // handed over.
        proxy.queryStatus(scripts);
        return true;
    }

    /**
     * force deletes the working directory and the DB record for the stored package name. self,
     * together with a non-null setupInfo, reports a not-installed result (code 2 locally, -1/-1 to
     * the server). Every call then pauses, calls CommonUtil.init, releases the lock and kills the
     * process.
     */
    final void finishSetup(boolean force, String reason, boolean self) {
        setupRunning = false;
        Settings.System.putInt(appContext.getContentResolver(), "com.coloros.sau.setup_running", 0);
        if (force) {
            clearSetupDir();
            SharedPrefManager prefs = new SharedPrefManager(appContext, SharedPrefManager.NEW_VERSION_INFO);
            String packageName = prefs.getString("zip_pkg");
            DbHelper.deleteZipRecord(appContext, packageName);
        }
        if (self && setupInfo != null) {
            SharedPrefManager reportPrefs = new SharedPrefManager(appContext, SharedPrefManager.HAS_UPDATE_INFO);
            SharedPrefManager fromPrefs = new SharedPrefManager(appContext, SharedPrefManager.CURRENT_VERSION_INFO);
            SharedPrefManager toPrefs = new SharedPrefManager(appContext, SharedPrefManager.NEW_VERSION_INFO);
            reportPrefs.remove("zip_report_result");
            reportPrefs.remove("zip_report_fail_reason");
            SauLogUtil.infoTypeZ(TAG, "zip not setup, write report result!!!");
            CommonUtil.reportZipResult(appContext, 2, reason);
            String fromVer = setupInfo.fromVer;
            String newVersion = setupInfo.newVer;
            String newDataVer = setupInfo.newDataVer;
            // If any one of the three versions is null, all three are taken from prefs together,
            // so values from setupInfo and prefs are never mixed.
            if (fromVer == null || newVersion == null || newDataVer == null) {
                fromVer = fromPrefs.getString("zip_from_version");
                newVersion = toPrefs.getString("zip_to_ver");
                newDataVer = toPrefs.getString("zip_to_data_version");
            }
            // A blank target version means nothing new was installed, so the source version is
            // used; for example, fromVer "A" and newVer " " give "A".
            if ("".equals(newVersion) || " ".equals(newVersion))
                newVersion = fromVer;
            String fromDataVer = fromPrefs.getString("zip_from_data_version");
            if (" ".equals(fromDataVer) || "".equals(fromDataVer)) {
                fromDataVer = CommonUtil.getDataId(appContext);
            }
            // For example, fromVer "A", fromDataVer "D1", newVer "B" and newDataVer "D2" give
            // "A_D1" and "B_D2".
            String fromVersion = fromVer + "_" + fromDataVer;
            String toVersion = newVersion + "_" + newDataVer;
            // report result to server
            ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(appContext,
                    "zip_pkg", fromVersion, toVersion, -1, -1, reason);
            executor.execute(feedbackTask);
        }
        try {
            // The process is killed after this 1 s pause, so the feedback task queued above has
            // only that long to run.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CommonUtil.init();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        Process.killProcess(Process.myPid());
    }

    /**
     * Report a failed setup, clean up and kill the process.
     */
    static void onSetupFailed(SetupZipService service, String reason) {
        // Order: clear the running state and files, replace the stored report with a failure (code
        // 0), send feedback and statistics with codes 0 and 3, delete the DB record, and end the
        // process.
        service.setupRunning = false;
        service.clearSetupDir();
        Settings.System.putInt(service.appContext.getContentResolver(), "com.coloros.sau.setup_running", 0);
        SharedPrefManager reportPrefs = new SharedPrefManager(service.appContext, SharedPrefManager.HAS_UPDATE_INFO);
        reportPrefs.remove("zip_report_result");
        reportPrefs.remove("zip_report_fail_reason");
        SauLogUtil.infoTypeZ(TAG, "zip setup failed, write to report result!!!");
        CommonUtil.reportZipResult(service.appContext, 0, reason);
        // Unlike finishSetup, there is no fallback to prefs here; null fields are concatenated as
        // the text "null".
        String fromVer = service.setupInfo.fromVer;
        String newVersion = service.setupInfo.newVer;
        String newDataVer = service.setupInfo.newDataVer;
        if ("".equals(newVersion) || " ".equals(newVersion))
            newVersion = fromVer;
        String fromDataVer = new SharedPrefManager(service.appContext, SharedPrefManager.CURRENT_VERSION_INFO).getString("zip_from_data_version");
        if (" ".equals(fromDataVer) || "".equals(fromDataVer)) {
            fromDataVer = CommonUtil.getDataId(service.appContext);
        }
        String fromVersion = fromVer + "_" + fromDataVer;
        String toVersion = newVersion + "_" + newDataVer;
        // report result to server
        ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(service.appContext,
                "zip_pkg", fromVersion, toVersion, 0, 3, reason);
        service.executor.execute(feedbackTask);
        StatisticsUtil.recordZipResult(service.appContext, fromVersion, toVersion, 0, 3, reason);
        String packageName = new SharedPrefManager(service.appContext, SharedPrefManager.NEW_VERSION_INFO).getString("zip_pkg");
        DbHelper.deleteZipRecord(service.appContext, packageName);
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Process.killProcess(Process.myPid());
        if (service.wakeLock != null && service.wakeLock.isHeld())
            service.wakeLock.release();
    }

    /**
     * Ask the server whether the zip may be downloaded; true when the parsed result code is 0.
     */
    static boolean queryZipDownAllowed(Context context, String pkgName, String version) {
        // Returns false when there is no response, the HTTP status is not 200, or the parsed
        // result code is not 0; any response received is closed on both the 200 and the non-200
        // path.
        Response response = CommonUtil.executeRequest(
                RequestBuilder.buildZipQueryWithVersionRequest(context, RequestBuilder.ZIP_QUERY_DOWN_URI, pkgName, version));
        if (response == null) {
            SauLogUtil.infoTypeZ(TAG, "zip query down response is null");
        } else {
            int code = response.code();
            if (code != 200) {
                SauLogUtil.infoTypeZ(TAG, "code = " + code + ", not 200!");
                CommonUtil.closeResponse(response);
            } else {
                int resultCode = ResponseParser.parseZipQueryResult(response);
                CommonUtil.closeResponse(response);
                if (resultCode == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Report a successful setup, clean up and reboot if required.
     */
    static void onSetupSuccess(SetupZipService service) {
        // Mirrors onSetupFailed with success codes (local 1, server 1/-1, empty reason), then
        // decides whether to reboot after a 2 s pause.
        service.setupRunning = false;
        service.clearSetupDir();
        Settings.System.putInt(service.appContext.getContentResolver(), "com.coloros.sau.setup_running", 0);
        SharedPrefManager reportPrefs = new SharedPrefManager(service.appContext, SharedPrefManager.HAS_UPDATE_INFO);
        reportPrefs.remove("zip_report_result");
        reportPrefs.remove("zip_report_fail_reason");
        SauLogUtil.infoTypeZ(TAG, "zip setup success, write to report result!!!");
        CommonUtil.reportZipResult(service.appContext, 1, "");
        String fromVer = service.setupInfo.fromVer;
        String newVersion = service.setupInfo.newVer;
        String newDataVer = service.setupInfo.newDataVer;
        if ("".equals(newVersion) || " ".equals(newVersion))
            newVersion = fromVer;
        String fromDataVer = new SharedPrefManager(service.appContext, SharedPrefManager.CURRENT_VERSION_INFO).getString("zip_from_data_version");
        if (" ".equals(fromDataVer) || "".equals(fromDataVer)) {
            fromDataVer = CommonUtil.getDataId(service.appContext);
        }
        String fromVersion = fromVer + "_" + fromDataVer;
        String toVersion = newVersion + "_" + newDataVer;
        // report result to server
        ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(service.appContext,
                "zip_pkg", fromVersion, toVersion, 1, -1, "");
        service.executor.execute(feedbackTask);
        StatisticsUtil.recordZipResult(service.appContext, fromVersion, toVersion, 1, -1, "");
        String packageName = new SharedPrefManager(service.appContext, SharedPrefManager.NEW_VERSION_INFO).getString("zip_pkg");
        DbHelper.deleteZipRecord(service.appContext, packageName);
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A reboot is needed when the package description's rebootFlag is 1 or the script set the
        // reboot property to 1.
        int rebootType = service.zipDescription.rebootFlag;
        boolean scriptReboot;
        if (1 == SystemProperties.getInt("oppo.sau.install.reboot", 0)) {
            SauLogUtil.infoTypeZ(TAG, "sh set reboot");
            scriptReboot = true;
        } else {
            scriptReboot = false;
        }
        // Example: rebootFlag 0 and property 0 log no reboot, and the check at the end kills the
        // process; rebootFlag 1 with the screen off reboots at once.
        if (rebootType != 1 && !scriptReboot) {
            SauLogUtil.infoTypeZ(TAG, "zip setup finish, no reboot!!");
        } else if (!CommonUtil.isScreenOn(service.appContext)) {
            SauLogUtil.infoTypeZ(TAG, "zip setup finish, reboot!!");
            // A stored install type of 1 gives a normal reboot; any other value gives a silent
            // reboot, preceded by a timestamp in Settings.Global.
            if (new SharedPrefManager(service.appContext, SharedPrefManager.HAS_UPDATE_INFO).getInt("dialog_notify_install_type") == 1) {
                SauLogUtil.infoTypeZ(TAG, "dialog install right now, so we just reboot normal way!");
                service.powerManager.reboot("reboot");
            } else {
                SauLogUtil.infoTypeZ(TAG, "other way, so we just reboot silence way!");
                Settings.Global.putLong(service.appContext.getContentResolver(), "silent_reboot",
                        SystemClock.elapsedRealtime());
                service.powerManager.reboot("silence");
            }
        } else {
            SauLogUtil.infoC(TAG, "zip screen is on, so show reboot dialog!!!");
            // With the screen on, the reboot is left to the dialog on workHandler, and the process
            // is kept alive for it by the check below.
            service.workHandler.sendEmptyMessage(MSG_SHOW_REBOOT_DIALOG);
        }
        if (service.wakeLock != null && service.wakeLock.isHeld())
            service.wakeLock.release();
        // The property is read again, and the process is killed only in the no-reboot case, the
        // same condition used above.
        int rebootProperty = SystemProperties.getInt("oppo.sau.install.reboot", 0);
        if (service.zipDescription.rebootFlag != 1 && rebootProperty != 1) {
            Process.killProcess(Process.myPid());
        }
    }
}
