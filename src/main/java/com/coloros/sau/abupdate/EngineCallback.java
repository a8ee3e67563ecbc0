/*
 * Receives update engine events for AB installs started by UpdateManager and turns them into
 * notifications, saved state and retries. Each callback first checks the shared VAB preferences.
 * The reboot user type turns listening off, and a cleared vab_listening flag means the event is
 * ignored. Since only startPayload sets that flag, only its installs are acted on. onStatusUpdate
 * also wakes bindUpdateEngine's wait and stores the raw status for startPayload to read.
 * onPayloadApplicationComplete either retries a failed install through the manager or broadcasts
 * the failure.
 */
package com.coloros.sau.abupdate;

import android.content.Intent;
import android.os.UpdateEngine;
import android.os.UpdateEngineCallback;
import android.text.TextUtils;

import com.coloros.sau.util.NotificationHelper;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

final class EngineCallback extends UpdateEngineCallback {
    final UpdateManager manager;

    private EngineCallback(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    /**
     * The byte argument is ignored; this overload just forwards to the private constructor.
     */
    EngineCallback(UpdateManager manager, byte b) {
        this(manager);
    }

    @Override
    public final void onStatusUpdate(int status, float percent) {
        // The flag is set inside the same lock bindUpdateEngine waits on. A status arriving before
        // the wait is therefore seen through the flag and not lost.
        synchronized (this.manager.waitLock) {
            this.manager.waitLock.notifyAll();
            this.manager.isCallbackRecved = true;
        }
        SauLogUtil.error("ABUpdateManager", "UpdateEngineCallback onStatusUpdate-- ,status = " + status + " ,percent=" + percent);
        // Stored before the listening checks, so startPayload sees the latest status even when
        // events are otherwise ignored.
        this.manager.mUpdateEngineState = status;
        SharedPrefManager vabSharedPrefManager = new SharedPrefManager(this.manager.mContext, SharedPrefManager.VAB_UPDATE);
        if (ABUpdateUtils.isRebootUserType(this.manager.mContext)) {
            vabSharedPrefManager.putBoolean("vab_listening", false);
            SauLogUtil.debugC("ABUpdateManager", "Updated by OTA, no callback");
        } else if (!vabSharedPrefManager.getBooleanOrDefault("vab_listening", false)) {
            SauLogUtil.debugC("ABUpdateManager", "not listening, no callback");
        } else {
            switch (status) {
                case UpdateEngine.UpdateStatusConstants.IDLE:
                    SauLogUtil.debugC("ABUpdateManager", "IDLE");
                    NotificationHelper.getInstance(this.manager.mContext).cancelUpdateNotify();
                    break;
                case UpdateEngine.UpdateStatusConstants.UPDATE_AVAILABLE:
                case UpdateEngine.UpdateStatusConstants.DOWNLOADING:
                    SauLogUtil.debugC("ABUpdateManager", "DOWNLOADING");
                    if (!ABUpdateUtils.isNoneOrSilentUserType(this.manager.mContext)) {
                        // percent is a fraction, so 0.42 becomes 42; the cast truncates, so 0.999
                        // gives 99.
                        NotificationHelper.getInstance(this.manager.mContext).notifyUpdateProgress((int) (percent * 100.0f));
                        break;
                    }
                    break;
                case UpdateEngine.UpdateStatusConstants.FINALIZING:
                    SauLogUtil.debugC("ABUpdateManager", "FINALIZING");
                    if (!ABUpdateUtils.isNoneOrSilentUserType(this.manager.mContext)) {
                        NotificationHelper.getInstance(this.manager.mContext).notifyUpdateFinalizing();
                        break;
                    }
                    break;
                case UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT:
                    SauLogUtil.debugC("ABUpdateManager", "UPDATED_NEED_REBOOT");
                    // The lock comes from startPayload with a 45-minute timeout (2700000 ms).
                    // release() throws if the lock is no longer held, for example after that
                    // timeout, so errors are only logged.
                    if (this.manager.wakeLock != null) {
                        try {
                            SauLogUtil.debugC("ABUpdateManager", "releaseWakeLock");
                            this.manager.wakeLock.release();
                        } catch (Exception e) {
                            SauLogUtil.debugC("ABUpdateManager", "Exception" + e.getMessage());
                        }
                    }
                    // Listening stops here, so later events are ignored. Non-silent users get
                    // vab_need_reboot set, while none or silent user types go straight to
                    // checkRebootCondition.
                    vabSharedPrefManager.putBoolean("vab_listening", false);
                    if (!ABUpdateUtils.isNoneOrSilentUserType(this.manager.mContext)) {
                        NotificationHelper.getInstance(this.manager.mContext).cancelUpdateNotify();
                        vabSharedPrefManager.putBoolean("vab_need_reboot", true);
                        break;
                    } else {
                        ABUpdateUtils.checkRebootCondition(this.manager.mContext);
                        break;
                    }
                case UpdateEngine.UpdateStatusConstants.VERIFYING:
                case 11:
                    // Statuses 4 and 11 are only recorded
                    break;
                // Any other status releases the wake lock but leaves listening on, so later events
                // are still handled.
                default:
                    SauLogUtil.error("ABUpdateManager", "TBD state...");
                    if (this.manager.wakeLock != null) {
                        try {
                            SauLogUtil.debugC("ABUpdateManager", "releaseWakeLock");
                            this.manager.wakeLock.release();
                        } catch (Exception e2) {
                            SauLogUtil.debugC("ABUpdateManager", "Exception" + e2.getMessage());
                        }
                    }
                    break;
            }
            // Written only while listening; SAUApplication reads it at start to decide whether to
            // resume an install.
            vabSharedPrefManager.putInt("vab_last_status", status);
        }
    }

    @Override
    public final void onPayloadApplicationComplete(int errorCode) {
        SauLogUtil.error("ABUpdateManager", "UpdateEngineCallback onPayloadApplicationComplete ,resultCode = " + errorCode);
        SharedPrefManager vabSharedPrefManager = new SharedPrefManager(this.manager.mContext, SharedPrefManager.VAB_UPDATE);
        if (ABUpdateUtils.isRebootUserType(this.manager.mContext)) {
            vabSharedPrefManager.putBoolean("vab_listening", false);
            SauLogUtil.debugC("ABUpdateManager", "Updated by OTA, no callback");
        } else if (!vabSharedPrefManager.getBooleanOrDefault("vab_listening", false)) {
            SauLogUtil.debugC("ABUpdateManager", "not listening, no callback");
        } else {
            SharedPrefManager zipUpgradeSp = new SharedPrefManager(this.manager.mContext, SharedPrefManager.CURRENT_VERSION_INFO);
            // The package name from the new-version preferences keys the retry counter below, so
            // retries are counted per package.
            String zipName = new SharedPrefManager(this.manager.mContext, SharedPrefManager.NEW_VERSION_INFO).getStringOrDefault("zip_pkg", "");
            if (TextUtils.isEmpty(zipName)) {
                SauLogUtil.debugC("ABUpdateManager", "zipName empty, update error");
                return;
            }
            if (errorCode != UpdateEngine.ErrorCodeConstants.SUCCESS) {
                // Retry the install a limited number of times before reporting failure
                int failTime = zipUpgradeSp.getIntOrDefault(zipName, 0);
                // Counts 0 to 3 lead to a retry, so a package gets four retries: the first failure
                // reads 0 and stores 1, and the fifth reads 4 and reports failure.
                if (failTime <= 3) {
                    this.manager.resetEngineStatus();
                    SauLogUtil.debugC("ABUpdateManager", "vab update failed times = " + failTime);
                    int failTime2 = failTime + 1;
                    zipUpgradeSp.putInt(zipName, failTime2);
                    // Restarts with the path saved by the previous startPayload; that call turns
                    // listening on again and records a new start time.
                    this.manager.startPayload(vabSharedPrefManager.getStringOrDefault("vab_last_install", ""));
                } else {
                    if (!ABUpdateUtils.isNoneOrSilentUserType(this.manager.mContext)) {
                        NotificationHelper.getInstance(this.manager.mContext).notifyUpdateFail();
                    }
                    // The failure broadcast stays inside this package, carries the engine error
                    // code as errLine and needs the component permission.
                    Intent intentVABFailed = new Intent("oppo.intent.action.OPPO_SAU_UPDATE_FAILED");
                    intentVABFailed.setPackage(this.manager.mContext.getPackageName());
                    intentVABFailed.putExtra("errLine", String.valueOf(errorCode));
                    this.manager.mContext.sendBroadcast(intentVABFailed, "oppo.permission.OPPO_COMPONENT_SAFE");
                    vabSharedPrefManager.putBoolean("vab_listening", false);
                }
                // Reached after a retry as well as after a final failure.
                if (this.manager.wakeLock != null) {
                    try {
                        SauLogUtil.debugC("ABUpdateManager", "releaseWakeLock");
                        this.manager.wakeLock.release();
                        return;
                    } catch (Exception e) {
                        SauLogUtil.debugC("ABUpdateManager", "Exception" + e.getMessage());
                        return;
                    }
                }
                return;
            }
            // On success only the notification is cleared; listening stays on until the engine
            // reports that it needs a reboot.
            NotificationHelper.getInstance(this.manager.mContext).cancelUpdateNotify();
        }
    }
}
