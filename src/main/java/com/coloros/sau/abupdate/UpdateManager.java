/*
 * Process-wide singleton that drives AB updates through Android's UpdateEngine. init must run
 * first to set the context and engine. bindUpdateEngine attaches an EngineCallback on a worker
 * thread and briefly waits for its first status. startPayload records install state in the VAB
 * preferences, then hands the zip to a PayloadInstallRunnable thread. The package-private fields
 * are shared with EngineCallback, which updates the engine state, wakes the bind wait and releases
 * the wake lock.
 */
package com.coloros.sau.abupdate;

import android.content.Context;
import android.os.PowerManager;
import android.os.UpdateEngine;
import android.os.UpdateEngineCallback;

import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

public class UpdateManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile UpdateManager Instance = null;
    UpdateEngineCallback engineCallback;
    private PayloadInstallRunnable installRunnable;
    Context mContext;
    UpdateEngine mUpdateEngine;
    int mUpdateEngineState;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Zero-length array used only as a monitor between bindUpdateEngine and
     * EngineCallback.onStatusUpdate.
     */
    byte[] waitLock = new byte[0];
    volatile boolean isCallbackRecved = false;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (Instance == null) {
            synchronized (UpdateManager.class) {
                if (Instance == null) {
                    Instance = new UpdateManager();
                }
            }
        }
        return Instance;
    }

    public final void init(Context context) {
        this.mContext = context;
        // Each init resets the known state to 0 but keeps an existing engine.
        this.mUpdateEngineState = 0;
        if (this.mUpdateEngine == null) {
            this.mUpdateEngine = new UpdateEngine();
        }
    }

    public final void bindUpdateEngine() {
        if (this.engineCallback == null) {
            this.engineCallback = new EngineCallback(this, (byte) 0);
        }
        new Thread(new BindEngineRunnable(this)).start();
        // Wait briefly for the first status callback after binding
        synchronized (this.waitLock) {
            try {
                if (!this.isCallbackRecved) {
                    // The flag check skips waiting when the callback already arrived. Otherwise
                    // the wait ends on notifyAll or after 600 ms, and either way no status is
                    // guaranteed afterwards.
                    this.waitLock.wait(600L);
                }
            } catch (InterruptedException ie) {
                SauLogUtil.error("ABUpdateManager", "wait BindUpdateEngine InterruptedException" + ie);
            }
        }
    }

    public final void resetEngineStatus() {
        if (this.mUpdateEngine != null) {
            this.mUpdateEngine.resetStatus();
        }
    }

    /**
     * Needs init first, because mContext and mUpdateEngine are used without null checks.
     */
    public final void startPayload(String rebootTargetZipName) {
        SauLogUtil.debugC("ABUpdateManager", "startPayload enter ,mUpdateEngineState = " + this.mUpdateEngineState);
        if (ABUpdateUtils.isRebootUserType(this.mContext)) {
            SauLogUtil.debugC("ABUpdateManager", "Updated by OTA, cancel SAU");
            return;
        }
        ABUpdateUtils.writeLastInstall(this.mContext, rebootTargetZipName);
        // An engine that is downloading, verifying or finalizing is running, and is cancelled
        // before applying again.
        if (this.mUpdateEngineState == UpdateEngine.UpdateStatusConstants.UPDATE_AVAILABLE || this.mUpdateEngineState == UpdateEngine.UpdateStatusConstants.DOWNLOADING || this.mUpdateEngineState == UpdateEngine.UpdateStatusConstants.VERIFYING
                || this.mUpdateEngineState == UpdateEngine.UpdateStatusConstants.FINALIZING) {
            SauLogUtil.error("ABUpdateManager", "UpdateEngine is running,mUpdateEngine.cancel()");
            this.mUpdateEngine.cancel();
        }
        if (this.mUpdateEngineState == UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT) {
            SauLogUtil.error("ABUpdateManager", "mUpdateEngine.resetStatus()");
            this.mUpdateEngine.resetStatus();
        }
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ABUpdateManager");
            // A lock is created and acquired only when none exists yet, with a 45-minute (2700000
            // ms) timeout as a ceiling.
            this.wakeLock.acquire(2700000L);
        }
        SharedPrefManager vabSharedPrefManager = new SharedPrefManager(this.mContext, SharedPrefManager.VAB_UPDATE);
        vabSharedPrefManager.putBoolean("vab_need_reboot", false);
        // Turning listening on before the install thread starts lets EngineCallback act on the
        // first events applyPayload produces. vab_last_install is the path a failed attempt
        // retries.
        vabSharedPrefManager.putBoolean("vab_listening", true);
        vabSharedPrefManager.putString("vab_last_install", rebootTargetZipName);
        vabSharedPrefManager.putLong("vab_start_install_time", System.currentTimeMillis());
        this.installRunnable = new PayloadInstallRunnable(this.mUpdateEngine, rebootTargetZipName);
        new Thread(this.installRunnable).start();
    }
}
