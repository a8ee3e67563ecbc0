/*
 * Receives the outcome broadcasts of a system update and reports it locally and to the server. On
 * success or failure it clears the stored pending report, records the result with
 * CommonUtil.reportZipResult, builds "version_dataVersion" strings from the version prefs with
 * fallbacks, and queues a ResultFeedbackRunnable plus a success or failure task. On success it
 * either schedules the data stage or clears records and caches, depending on bit value 8 of the
 * stored update type; failure always clears them. The report action resends a stored result code.
 * A short wake lock keeps the device awake while this work starts.
 */
package com.coloros.sau.zip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.update.ResultFeedbackRunnable;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateResultReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateResultReceiver";
    /**
     * Replaced by a new cached pool on each onReceive, so tasks from earlier broadcasts keep
     * running on their own pools.
     */
    private ExecutorService executor;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            SauLogUtil.infoTypeZ(TAG, "zip intent is null!");
            return;
        }

        SauLogUtil.infoC(TAG, "zip UpdateResultReceiver action = " + intent.getAction());
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_update_result");
        // The lock has a 5 s timeout and is never released by hand, so it expires on its own.
        wakeLock.acquire(5000L);
        executor = Executors.newCachedThreadPool();
        // Read once and used twice below: bit value 8 set means a data stage follows the system
        // stage.
        int zipType = DbHelper.queryZipUpdateType(context);
        if (intent.getAction().equals("oppo.intent.action.OPPO_SAU_UPDATE_SUCCESSED")) {
            SharedPrefManager fromPrefs = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO);
            SharedPrefManager toPrefs = new SharedPrefManager(context, SharedPrefManager.NEW_VERSION_INFO);
            SharedPrefManager reportPrefs = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
            // clear the update result record
            reportPrefs.remove("zip_report_result");
            reportPrefs.remove("zip_report_fail_reason");
            reportPrefs.remove("dialog_notify_install_type");

            // With no data stage, the local result is written here; with a data stage the overall
            // result is left for that stage to record.
            if ((zipType & 8) == 0) {   // only system
                SauLogUtil.infoTypeZ(TAG, "zip only update system, write update result!");
                CommonUtil.reportZipResult(context, 1, "");
            }
            SauLogUtil.infoTypeZ(TAG, "zip report result to server");
            String fromVersion = fromPrefs.getString("zip_from_version");
            String toVersion = toPrefs.getString("zip_to_ver");
            String fromDataVersion = fromPrefs.getString("zip_from_data_version");
            String toDataVersion = toPrefs.getString("zip_to_data_version");
            // If either source value is empty, both are replaced by live values. For example,
            // fromVersion "" with data "D1" becomes getOtaVersion() and getDataId(), and an empty
            // toDataVersion then copies that data id.
            if ("".equals(fromVersion) || "".equals(fromDataVersion)) {
                fromVersion = CommonUtil.getOtaVersion();
                fromDataVersion = CommonUtil.getDataId(context);
            }
            if ("".equals(toVersion))
                toVersion = fromVersion;
            if ("".equals(toDataVersion))
                toDataVersion = fromDataVersion;
            String fromVersionFull = fromVersion + "_" + fromDataVersion;
            String toVersionFull = toVersion + "_" + toDataVersion;
            // report update result
            ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(context,
                    "zip_pkg", fromVersionFull, toVersionFull,
                    1, -1, "");
            executor.execute(feedbackTask);

            // The push matching the bare target version is removed, not the combined
            // "version_data" string.
            PushUtil.removeQuickZipPush(context, toVersion);
            SuccessReportTask successTask = new SuccessReportTask(this, context, fromVersionFull, toVersionFull);
            executor.execute(successTask);
            // The record is marked as system-updated and setup is scheduled again 600000 ms (10
            // minutes) later to install the data part.
            if ((zipType & 8) != 0) {   // zip system and data
                if (CommonUtil.isPushClearZip(context)) {
                    SauLogUtil.infoTypeZ(TAG, "clear zip-push-clear flag before start update data");
                    CommonUtil.setPushClearZip(context, false);
                }
                SauLogUtil.infoTypeZ(TAG, "zip update system success, now start update data!");
                DbHelper.markZipSystemUpdated(context);
                SauStrategy.scheduleZipSetupAfter(context, 600000L);
            } else {
                SauLogUtil.infoTypeZ(TAG, "zip update system success, delete data!");
                String packageName = toPrefs.getString("zip_pkg");
                // An empty stored package name skips the DB delete, but caches and update data are
                // still cleared.
                if (!"".equals(packageName))
                    DbHelper.deleteZipRecord(context, packageName);
                clearCaches(context);
                DbHelper.clearPkgUpdateData(context);
            }
        } else if (intent.getAction().equals("oppo.intent.action.OPPO_SAU_UPDATE_FAILED")) {
            SharedPrefManager fromPrefs = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO);
            SharedPrefManager toPrefs = new SharedPrefManager(context, SharedPrefManager.NEW_VERSION_INFO);
            SharedPrefManager reportPrefs = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
            // clear the update result record
            reportPrefs.remove("zip_report_result");
            reportPrefs.remove("zip_report_fail_reason");
            reportPrefs.remove("dialog_notify_install_type");
            String reason;
            // A stored patch status of 3 overrides the broadcast's reason and is removed so it is
            // used only once; otherwise the reason comes from the errLine extra, falling back to
            // "recovery update failed" when it is missing.
            if (toPrefs.getInt("zip_patch_status") == 3) {
                reason = "patch failed";
                toPrefs.remove("zip_patch_status");
            } else {
                try {
                    reason = intent.getStringExtra("errLine");
                } catch (Exception e) {
                    e.printStackTrace();
                    reason = "recovery update failed";
                }
                if (reason == null)
                    reason = "recovery update failed";
            }
            SauLogUtil.infoTypeZ(TAG, "zip network is not connect update failed wait to ask server");
            // The failure is recorded locally (code 0) before the server is reported with codes 0
            // and 2.
            CommonUtil.reportZipResult(context, 0, reason);
            SauLogUtil.infoTypeZ(TAG, "zip update failed result to server");
            String fromVersion = fromPrefs.getString("zip_from_version");
            String toVersion = toPrefs.getString("zip_to_ver");
            String fromDataVersion = fromPrefs.getString("zip_from_data_version");
            String toDataVersion = toPrefs.getString("zip_to_data_version");
            if ("".equals(fromVersion) || "".equals(fromDataVersion)) {
                fromVersion = CommonUtil.getOtaVersion();
                fromDataVersion = CommonUtil.getDataId(context);
            }
            if ("".equals(toVersion))
                toVersion = fromVersion;
            if ("".equals(toDataVersion))
                toDataVersion = fromDataVersion;
            fromVersion = fromVersion + "_" + fromDataVersion;
            toVersion = toVersion + "_" + toDataVersion;
            // report update result
            ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(context,
                    "zip_pkg", fromVersion, toVersion,
                    0, 2, reason);
            // Both the generic feedback and the failure task get the combined version strings and
            // the same reason.
            executor.execute(feedbackTask);
            FailureReportTask failureTask = new FailureReportTask(this, context, fromVersion, toVersion, reason);
            executor.execute(failureTask);
            String packageName = toPrefs.getString("zip_pkg");
            if (!"".equals(packageName))
                DbHelper.deleteZipRecord(context, packageName);
            clearCaches(context);
        } else if (intent.getAction().equals("oppo.intent.action.OPPO_SAU_REPORT_RESULT")) {
            SauLogUtil.infoTypeZ(TAG, "zip report result to server");
            SharedPrefManager reportPrefs = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
            // -1 is the default when no result is stored, and then nothing is sent.
            int result = reportPrefs.getIntOrDefault("zip_report_result", -1);
            String reason = reportPrefs.getString("zip_report_fail_reason");
            if (-1 != result) {
                SharedPrefManager fromPrefs = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO);
                SharedPrefManager toPrefs = new SharedPrefManager(context, SharedPrefManager.NEW_VERSION_INFO);
                // get from and to version of update task
                String fromVersion = fromPrefs.getString("zip_from_version");
                String toVersion = toPrefs.getString("zip_to_ver");
                String fromDataVersion = fromPrefs.getString("zip_from_data_version");
                String toDataVersion = toPrefs.getString("zip_to_data_version");
                if ("".equals(fromVersion) || "".equals(fromDataVersion)) {
                    fromVersion = CommonUtil.getOtaVersion();
                    fromDataVersion = CommonUtil.getDataId(context);
                }
                if ("".equals(toVersion))
                    toVersion = fromVersion;
                if ("".equals(toDataVersion))
                    toDataVersion = fromDataVersion;
                fromVersion = fromVersion + "_" + fromDataVersion;
                toVersion = toVersion + "_" + toDataVersion;
                // Mapping: stored 0 is sent as a failure (0, 2, reason); 1 as a success (1, -1);
                // any other value as not installed (-1, -1, reason).
                if (result == 0) {
                    SauLogUtil.infoTypeZ(TAG, "zip network is connect update fail result to server");
                    ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(context,
                            "zip_pkg", fromVersion, toVersion,
                            0, 2, reason);
                    executor.execute(feedbackTask);
                } else if (1 == result) {
                    SauLogUtil.infoTypeZ(TAG, "zip network is connect update success result to server");
                    ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(context,
                            "zip_pkg", fromVersion, toVersion,
                            1, -1, "");
                    executor.execute(feedbackTask);
                } else {
                    SauLogUtil.infoTypeZ(TAG, "zip network is connect not update result to server");
                    ResultFeedbackRunnable feedbackTask = new ResultFeedbackRunnable(context,
                            "zip_pkg", fromVersion, toVersion,
                            -1, -1, reason);
                    executor.execute(feedbackTask);
                }
            }
        }
    }

    /**
     * Removes the three package directories and all saved A/B update prefs.
     */
    private void clearCaches(Context appContext) {
        deleteRecursive(CommonUtil.getZipDir(appContext));
        deleteRecursive(CommonUtil.getZipNormalTargetDir());
        deleteRecursive(CommonUtil.getSauZipTargetDir());
        SharedPrefManager prefs = new SharedPrefManager(appContext, SharedPrefManager.VAB_UPDATE);
        prefs.clearAll();
        // The user-type setting is reset to 0 only when ABUpdateUtils does not report a reboot
        // user type.
        if (!ABUpdateUtils.isRebootUserType(appContext)) {
            Settings.Global.putInt(appContext.getContentResolver(),
                    "vab_update_user_type", 0);
        }
    }

    /**
     * Depth-first delete: files and empty (or unlistable) directories are deleted directly, other
     * directories after their children; paths that are neither are ignored, and failures are only
     * logged.
     */
    private void deleteRecursive(File f) {
        if (f.isFile()) {
            if (!f.delete()) {
                SauLogUtil.warn(TAG, f.getName() + " delete failed!");
            }
            return;
        } else if (f.isDirectory()){
            File[] files = f.listFiles();
            if (files == null || files.length == 0){
                if (!f.delete()) {
                    SauLogUtil.warn(TAG, f.getName() + " delete failed!");
                }
                return;
            }
            int len = files.length;
            for (int k = 0; k < len; k++){
                deleteRecursive(files[k]);
            }
            if (!f.delete()) {
                SauLogUtil.warn(TAG, f.getName() + " delete failed!");
            }
        }
    }
}
