/*
 * Drives the install of a downloaded update as a chain of messages on the handler's looper.
 * MSG_SETUP_BEGIN loads the finished zip record and runs the gating checks, then posts 5016 to
 * install a system patch or 5011 to extract a data zip; 5011 extracts and checks md5 and posts
 * 5012, which runs the setup script and waits, then 5013 checks the data id and reports success.
 * The path fields are written by one step and read by a later one, so the messages must come in
 * that order after a begin message. Failures leave through the service's finishSetup or
 * SetupZipService.onSetupFailed; MSG_SHOW_REBOOT_DIALOG and MSG_SAU_AB_CHECK_REBOOT are handled on
 * their own.
 */
package com.coloros.sau.zip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.Toast;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.patch.PatchUtil;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DebugConfig;
import com.coloros.sau.util.NotificationHelper;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.oplus.ota.OplusRecoverySystem;

import java.io.File;
import java.util.ArrayList;

final class SetupZipHandler extends Handler {
    /**
     * Set from setupInfo.zipPatchPath in MSG_SETUP_BEGIN just before 5016 is posted; 5016 calls
     * contains on it, so it must be non-null by then.
     */
    String patchFilePath;
    /**
     * Set in the data branch of MSG_SETUP_BEGIN as zip dir plus zipDataName, then read by 5011 as
     * the archive to extract.
     */
    String dataFilePath;
    /**
     * Set in 5011 and read in 5012 to find cache/setup.sh, so 5012 depends on a 5011 that got past
     * the extraction step.
     */
    String extractDir;
    /**
     * Holds the state shared by all steps: setupInfo, wakeLock, setupRunning, workHandler,
     * mainHandler, zipDescription and zipUpdater.
     */
    final SetupZipService service;

    /**
     * Path fields start null and are filled only as the message chain runs.
     */
    public SetupZipHandler(SetupZipService service, Looper looper) {
        super(looper);
        this.patchFilePath = null;
        this.dataFilePath = null;
        this.extractDir = null;
        this.service = service;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        boolean normalInstallDelay;
        super.handleMessage(message);
        // Each case ends with return or break; the steps hand off by posting the next message to
        // service.workHandler rather than calling on directly.
        switch (message.what) {
            case SetupZipService.MSG_SETUP_BEGIN:
                // The flag is set and the wake lock taken before any check, so the device stays
                // awake through the database, md5 and extraction work.
                this.service.setupRunning = true;
                this.service.wakeLock.acquire();
                // A new setupInfo replaces the old one on each begin message, and every later step
                // reads this object.
                this.service.setupInfo = DbHelper.queryZipInfoFinished(this.service.appContext);
                // A null zipName means the query found no usable finished record, so nothing below
                // can run.
                if (this.service.setupInfo.zipName == null) {
                    SauLogUtil.error("SetupZipService", "get zip setup info error!!!");
                    this.service.finishSetup(true, "querry database", true);
                    return;
                }
                if (CommonUtil.isPushClearZip(this.service.appContext)) {
                    SauLogUtil.infoTypeZ("SetupZipService", "found push clear zip msg at the enter SetupZipService");
                    // The push flag is cleared before finishing, so the next begin message won't
                    // stop on the same request.
                    CommonUtil.setPushClearZip(this.service.appContext, false);
                    this.service.finishSetup(true, "push clear", true);
                    return;
                }
                // True only when bit 64 of updateType is clear and updateTime is 1; e.g.
                // updateType 4 with updateTime 1 gives true, updateType 68 gives false.
                if ((this.service.setupInfo.updateType & 64) == 0 && 1 == this.service.setupInfo.updateTime) {
                    normalInstallDelay = true;
                } else {
                    normalInstallDelay = false;
                }
                // The stored install type drives two things: value 1 is passed on as a boolean to
                // checkZipSetupAllowed, and value 2 together with bit 64 marks a dialog-side
                // delay.
                int installType = new SharedPrefManager(this.service.appContext, SharedPrefManager.HAS_UPDATE_INFO).getInt("dialog_notify_install_type");
                boolean dialogInstallDelay = (this.service.setupInfo.updateType & 64) != 0 && installType == 2;
                SauLogUtil.infoTypeZ("SetupZipService", "zip mSetupInfo.updateTime = " + this.service.setupInfo.updateTime + " normalInstallDelay = " + normalInstallDelay + " dialogInstallDelay = " + dialogInstallDelay);
                // Result 1 lets setup go ahead; any other value only picks the reason text used
                // further down.
                int allowResult = SauStrategy.checkZipSetupAllowed(this.service.appContext, this.service.setupInfo.zipDataSize, installType == 1);
                // Either a quick setup allowed by push or an allowed strategy result enters; each
                // path inside ends in return, so the delay and reason code below runs only when
                // neither holds.
                if (PushUtil.canQuickSetupZip(this.service.appContext, this.service.setupInfo.newVer) || allowResult == 1) {
                    // The PIN-lock check is skipped when bit 2 or bit 64 of updateType is set, and
                    // this exit releases the wake lock itself.
                    if ((this.service.setupInfo.updateType & 2) == 0 && (this.service.setupInfo.updateType & 64) == 0 && CommonUtil.hasPinLock(this.service.appContext)) {
                        SauLogUtil.debugTypeD("SetupZipService", "cancel setup for pin locked.");
                        this.service.finishSetup(true, "set pin", true);
                        this.service.setupRunning = false;
                        if (!this.service.wakeLock.isHeld()) {
                            return;
                        }
                        this.service.wakeLock.release();
                        return;
                    }
                    // Without a delay flag setup may run at once; with either flag it must fall in
                    // SauStrategy's night window.
                    if (!normalInstallDelay && !dialogInstallDelay || SauStrategy.isInNightWindow()) {
                        if (CommonUtil.isSecondaryUser()) {
                            SauLogUtil.error("SetupZipService", "zip setup skip due to secondary user");
                            this.service.finishSetup(false, "in secondary user", true);
                            return;
                        }
                        SharedPrefManager sharedPrefManager = new SharedPrefManager(this.service.appContext, SharedPrefManager.CURRENT_VERSION_INFO);
                        // Attempts are counted per zipName in CURRENT_VERSION_INFO prefs; e.g. a
                        // stored 2 becomes 3 and this try goes on, while the next begin message
                        // reads 3 and stops.
                        int setupCount = sharedPrefManager.getIntOrDefault(this.service.setupInfo.zipName, 0);
                        if (setupCount >= 3) {
                            SauLogUtil.error("SetupZipService", "zip set up failed too many times: " + this.service.setupInfo.zipName);
                            // A zip with bit 4 clear and bit 8 set goes to onSetupFailed; any
                            // other mix goes to finishSetup.
                            if ((this.service.setupInfo.updateType & 4) == 0 && (this.service.setupInfo.updateType & 8) != 0) {
                                SauLogUtil.error("SetupZipService", "zip set up data failed too many times!!!");
                                SetupZipService.onSetupFailed(this.service, "setup too many times");
                                return;
                            } else {
                                this.service.finishSetup(true, "setup too many times", true);
                                return;
                            }
                        }
                        int newCount = setupCount + 1;
                        // The count is saved before the install starts, so a try that never gets
                        // back to this handler still counts toward the limit of 3.
                        sharedPrefManager.putInt(this.service.setupInfo.zipName, newCount);
                        if (CommonUtil.canModifySystem()) {
                            SauLogUtil.infoTypeZ("SetupZipService", "zip rooted, skip setup");
                            this.service.finishSetup(true, "why root me", true);
                            return;
                        }
                        // Bit 4 of updateType picks the system-patch path ending in 5016; without
                        // it the data-zip path below runs.
                        if ((this.service.setupInfo.updateType & 4) != 0) {
                            SauLogUtil.infoTypeZ("SetupZipService", "zip update system");
                            // The system path checks the new system version against the fixed data
                            // version "000".
                            if (!SetupZipService.queryZipDownAllowed(this.service.appContext, this.service.setupInfo.newVer, "000")) {
                                SauLogUtil.infoTypeZ("SetupZipService", "zip setup  discard, newVer=" + this.service.setupInfo.newVer);
                                this.service.finishSetup(true, "zip setup discard", true);
                                return;
                            }
                            String baseUpdateVersion = this.service.setupInfo.fromVer;
                            String curVersion = CommonUtil.getOtaVersion();
                            // Plain version strings are logged only in debug builds; the line
                            // below always logs their sha256 hashes.
                            if (DebugConfig.DEBUG) {
                                SauLogUtil.infoTypeZ("SetupZipService", "baseUpdateVer = " + baseUpdateVersion + " curVer: " + curVersion);
                            }
                            SauLogUtil.infoTypeZ("SetupZipService", "baseUpdateVer = " + CommonUtil.sha256(baseUpdateVersion) + " curVer: " + CommonUtil.sha256(curVersion));
                            // An empty fromVer accepts any current version; otherwise it must
                            // equal the current OTA version exactly, e.g. fromVer "A" with current
                            // "B" stops here.
                            if (!"".equals(baseUpdateVersion) && !baseUpdateVersion.equals(curVersion)) {
                                SauLogUtil.infoTypeZ("SetupZipService", "zip ota version not match!");
                                this.service.finishSetup(true, "ota version is exception", true);
                                return;
                            }
                            if (this.service.setupInfo.zipPatchPath == null) {
                                SauLogUtil.error("SetupZipService", "zip zipPatch Failed!");
                                this.service.finishSetup(true, "patch file not exist", true);
                                return;
                            }
                            this.patchFilePath = this.service.setupInfo.zipPatchPath;
                            if (!new File(this.patchFilePath).exists()) {
                                SauLogUtil.error("SetupZipService", "zip zipPatchFile not exist!!!");
                                this.service.finishSetup(true, "patch file not exist", true);
                                return;
                            } else {
                                // Installing is left to message 5016 on workHandler, which reads
                                // the patchFilePath set just above.
                                this.service.workHandler.sendEmptyMessage(5016);
                                return;
                            }
                        }
                        SauLogUtil.infoTypeZ("SetupZipService", "zip update data");
                        // The data path checks the current OTA version with the new data version,
                        // not the new system version.
                        if (!SetupZipService.queryZipDownAllowed(this.service.appContext, CommonUtil.getOtaVersion(), this.service.setupInfo.newDataVer)) {
                            SauLogUtil.infoTypeZ("SetupZipService", "zip setup  discard, newDataVer=" + this.service.setupInfo.newDataVer);
                            this.service.finishSetup(true, "zip setup discard", true);
                            return;
                        }
                        this.dataFilePath = CommonUtil.getZipDir(this.service.appContext) + File.separator + this.service.setupInfo.zipDataName;
                        File file = new File(this.dataFilePath);
                        if (!file.exists()) {
                            SauLogUtil.error("SetupZipService", "zip zipDataFile not exist!!!");
                            this.service.finishSetup(true, "zip file not exist", true);
                            return;
                        }
                        // A null md5 ends through finishSetup, while an md5 that differs from the
                        // record goes to onSetupFailed.
                        String fileMd5 = SauFileUtil.getInstance().getFileMd5(file);
                        if (fileMd5 == null) {
                            SauLogUtil.error("SetupZipService", "zipDataMd5 is null!!!");
                            this.service.finishSetup(false, "zip file md5 error", true);
                            return;
                        } else {
                            if (!fileMd5.equals(this.service.setupInfo.zipDataMd5)) {
                                SauLogUtil.error("SetupZipService", "check zipDataMd5 is change,  zipDataMd5 = " + fileMd5 + " , mSetupInfo.zipDataMd5 = " + this.service.setupInfo.zipDataMd5);
                                SetupZipService.onSetupFailed(this.service, "zip file md5 error");
                                return;
                            }
                            // The certificate is checked only after md5 matches, and a failure
                            // also goes to onSetupFailed.
                            if (!CommonUtil.verifyZipPackage(file)) {
                                SauLogUtil.error("SetupZipService", "check zip data cert fail before setup");
                                SetupZipService.onSetupFailed(this.service, "zip file cert error");
                                return;
                            }
                            // Extraction is left to 5011, which reads the dataFilePath set above.
                            this.service.workHandler.sendEmptyMessage(5011);
                            return;
                        }
                    } else {
                        // Reached when a delay flag is set and the time is outside the night
                        // window.
                        SauLogUtil.error("SetupZipService", "zip setup time is not at 1:55 to 5:55!");
                        this.service.finishSetup(false, "over update time", true);
                        return;
                    }
                }
                // A delay flag only schedules a new try in 1,800,000 ms, that is 30 minutes; this
                // pass still ends below with the reason text.
                if (normalInstallDelay || dialogInstallDelay) {
                    SauLogUtil.error("SetupZipService", "so we Delay setup zip!");
                    SauStrategy.scheduleZipSetupAfter(this.service.appContext, 1800000L);
                }
                // The text joins the prefix with the status text, e.g. allowResult 3 gives "not
                // allow setup,low power".
                StringBuilder builder = new StringBuilder().append("not allow setup,");
                String reason;
                switch (allowResult) {
                    case 1:
                        reason = "allow zip setup";
                        break;
                    case 2:
                        reason = "data size limit";
                        break;
                    case 3:
                        reason = "low power";
                        break;
                    case 4:
                        reason = "screen on";
                        break;
                    case 5:
                        reason = "audio active";
                        break;
                    case 6:
                        reason = "phone in call";
                        break;
                    default:
                        reason = "unkonwn status";
                        break;
                }
                this.service.finishSetup(false, builder.append(reason).toString(), true);
                // This exit clears the running flag and releases the wake lock if it is still
                // held.
                this.service.setupRunning = false;
                if (this.service.wakeLock.isHeld()) {
                    this.service.wakeLock.release();
                    break;
                }
                break;
            case 5011:
                // Extraction is bracketed by message 8001 before and 8002 after on mainHandler.
                this.service.mainHandler.sendEmptyMessage(8001);
                Settings.System.putInt(this.service.appContext.getContentResolver(), "com.coloros.sau.setup_running", 1);
                long extractUptime = SystemClock.uptimeMillis();
                // The extract dir is the zip name without its last extension, e.g. "data_1.zip"
                // gives "<zipDir>/data_1/"; a name with no dot makes lastIndexOf return -1 and
                // substring throw.
                this.extractDir = CommonUtil.getZipDir(this.service.appContext) + File.separator + this.service.setupInfo.zipDataName.substring(0, this.service.setupInfo.zipDataName.lastIndexOf(".")) + File.separator;
                if (!ZipExtractor.extract(this.dataFilePath, this.extractDir)) {
                    SauLogUtil.error("SetupZipService", "zip process ectract error!!!");
                    this.service.finishSetup(false, "ectract file not found", true);
                    return;
                }
                this.service.mainHandler.sendEmptyMessage(8002);
                SauLogUtil.infoTypeZ("SetupZipService", "zip time to ectract zip : " + ((SystemClock.uptimeMillis() - extractUptime) / 1000) + " seconds");
                // data_md5.xml is parsed into service.zipDescription, and checkMd5 then checks the
                // extracted files against it.
                if (!ZipDescriptionParser.loadDescription(this.extractDir + "data_md5.xml", this.service.zipDescription)) {
                    SauLogUtil.error("SetupZipService", "zip parse description file error!!!");
                    SetupZipService.onSetupFailed(this.service, "desc file not found");
                    return;
                } else if (!ZipDescriptionParser.checkMd5(this.extractDir, this.service.zipDescription)) {
                    SauLogUtil.error("SetupZipService", "zip checkFileMD5 failed!!!");
                    SetupZipService.onSetupFailed(this.service, "setup check md5 filed");
                    return;
                } else {
                    this.service.workHandler.sendEmptyMessage(5012);
                    break;
                }
            case 5012:
                long setupStartTime = System.currentTimeMillis();
                // The recorded start time is what SuccessReportTask and FailureReportTask read on
                // non-A/B devices to work out the duration.
                CommonUtil.recordStartUpdateTime(this.service.appContext, String.valueOf(setupStartTime));
                String scriptPath = this.extractDir + "cache" + File.separator + "setup.sh";
                long setupUptime = SystemClock.uptimeMillis();
                // A false result from runSetupFile ends setup before the wait loop starts.
                if (!SetupZipService.runSetupFile(scriptPath)) {
                    SauLogUtil.error("SetupZipService", "zip Setup error!!!");
                    this.service.finishSetup(false, "copy setup or shutdown failed", true);
                    return;
                }
                // Wait up to two minutes for the setup script to report success through a system property.
                long waitStart = SystemClock.elapsedRealtime();
                boolean timedOut = true;
                // The bound uses elapsedRealtime, which counts deep sleep; an interrupted sleep is
                // only logged and the loop goes on polling.
                while (SystemClock.elapsedRealtime() <= 120000 + waitStart) {
                    if (1 == SystemProperties.getInt("oppo.sau.install.zip", 0)) {
                        SauLogUtil.infoTypeZ("SetupZipService", "zip set up successfull!!!");
                        timedOut = false;
                        break;
                    } else {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (timedOut) {
                    SauLogUtil.error("SetupZipService", "zip set up too long time!!!");
                }
                SauLogUtil.infoTypeZ("SetupZipService", "zip time to set up : " + ((SystemClock.uptimeMillis() - setupUptime) / 1000) + " seconds");
                if (timedOut) {
                    // On timeout, a zip with bit 4 clear and a newVer other than "000" ends
                    // through finishSetup with its last argument false; any other goes to
                    // onSetupFailed.
                    if ((this.service.setupInfo.updateType & 4) == 0 && !this.service.setupInfo.newVer.equals("000")) {
                        this.service.finishSetup(false, "setup time out failed", false);
                    } else {
                        SetupZipService.onSetupFailed(this.service, "setup time out failed");
                    }
                    // The setup script is removed on the timeout path too, not only in 5013.
                    CommonUtil.removeSetupScript();
                    return;
                }
                this.service.workHandler.sendEmptyMessage(5013);
                break;
            case 5013:
                CommonUtil.removeSetupScript();
                String dataId = CommonUtil.getDataId(this.service.appContext);
                // A null data id skips the check; otherwise it must equal newDataVer, or setup
                // fails.
                if (dataId != null && !this.service.setupInfo.newDataVer.equals(dataId)) {
                    SetupZipService.onSetupFailed(this.service, "check data id result failed");
                    return;
                } else {
                    // The new data version is stored as "zip_data_version_id" before success is
                    // reported.
                    new SharedPrefManager(this.service.appContext, SharedPrefManager.CURRENT_VERSION_INFO).putString("zip_data_version_id", this.service.setupInfo.newDataVer);
                    SetupZipService.onSetupSuccess(this.service);
                    break;
                }
            case SetupZipService.MSG_SHOW_REBOOT_DIALOG:
                // Install type 1 reboots at once through PowerManager; any other value posts
                // RebootDialogTask to the main looper.
                if (new SharedPrefManager(this.service.appContext, SharedPrefManager.HAS_UPDATE_INFO).getInt("dialog_notify_install_type") == 1) {
                    SauLogUtil.debugTypeZ("SetupZipService", "install data immediately, so reboot now!");
                    this.service.powerManager = (PowerManager) this.service.appContext.getSystemService(Context.POWER_SERVICE);
                    this.service.powerManager.reboot("reboot");
                    return;
                } else {
                    new Handler(Looper.getMainLooper()).post(new RebootDialogTask(this));
                    break;
                }
            case 5016:
                SauLogUtil.infoTypeZ("SetupZipService", "zip start update system!");
                // Only a name containing "sau_system_repack.zip" counts as repacked; such a file
                // is kept only if verifyRepackedPackage passes, else the list stays null and setup
                // ends with "patch file not exist".
                boolean isRepacked = this.patchFilePath.contains("sau_system_repack.zip");
                SauLogUtil.infoTypeZ("SetupZipService", "patchResult = " + isRepacked);
                ArrayList<File> patchFiles = null;
                if (isRepacked) {
                    if (PatchUtil.verifyRepackedPackage(this.patchFilePath)) {
                        patchFiles = new ArrayList<>();
                        patchFiles.add(new File(this.patchFilePath));
                    }
                } else {
                    patchFiles = new ArrayList<>();
                    patchFiles.add(new File(this.patchFilePath));
                }
                if (patchFiles != null && !patchFiles.isEmpty()) {
                    try {
                        this.service.appContext.getPackageManager();
                        // Install type 1 takes the normal way, copying to getZipNormalTargetDir;
                        // any other type takes the silent way.
                        if (new SharedPrefManager(this.service.appContext, SharedPrefManager.HAS_UPDATE_INFO).getInt("dialog_notify_install_type") == 1) {
                            SauLogUtil.infoTypeZ("SetupZipService", "dialog install right now, so we install through normal way!");
                            File patchFile = new File(this.patchFilePath);
                            File normalFile = new File(CommonUtil.getZipNormalTargetDir(), patchFile.getName());
                            SauLogUtil.infoTypeZ("SetupZipService", "real path=" + normalFile.getAbsolutePath());
                            // An old copy is deleted first; the delete result is only logged, and
                            // the copy below decides the outcome.
                            if (normalFile.exists()) {
                                boolean deleted = normalFile.delete();
                                SauLogUtil.debugC("SetupZipService", normalFile.getAbsolutePath() + " delete " + deleted);
                            }
                            if (CommonUtil.copyFile(patchFile.getAbsolutePath(), normalFile.getAbsolutePath())) {
                                // On this path the A/B check reads the copied file, not the
                                // original patch.
                                boolean isABPackage = ABUpdateUtils.isABPackage(normalFile);
                                SauLogUtil.infoC("SetupZipService", normalFile.getAbsolutePath() + " ,ABUpdateUtils.isABPackage = " + isABPackage);
                                // A/B packages install only on A/B devices, through zipUpdater,
                                // and non-A/B packages only on non-A/B devices. A mismatch is
                                // logged and ends the setup through finishSetup.
                                if (isABPackage) {
                                    if (!ABUpdateUtils.isSupportABUpdate()) {
                                        SauLogUtil.infoC("SetupZipService", "device do not support AB Update");
                                    } else {
                                        // The && chain stops at the first failed permission
                                        // change; its result is only logged, and startPayload runs
                                        // either way.
                                        boolean chmodResult = ABUpdateUtils.setAllFilePermissions(new File("/data/oppo/coloros/sau")) && ABUpdateUtils.setAllFilePermissions(CommonUtil.getZipNormalTargetDir()) && ABUpdateUtils.setAllFilePermissions(normalFile);
                                        SauLogUtil.error("SetupZipService", "chmodResult = " + chmodResult);
                                        this.service.zipUpdater.startPayload(normalFile.getAbsolutePath());
                                        break;
                                    }
                                } else if (!ABUpdateUtils.isSupportABUpdate()) {
                                    // A non-A/B package on a non-A/B device cancels the update
                                    // notification and the A/B reboot alarm and records the start
                                    // time before handing the single copied file to
                                    // OplusRecoverySystem.
                                    NotificationHelper.getInstance(this.service.appContext).cancelUpdateNotify();
                                    ABUpdateUtils.cancelCheckABRebootAlarm(this.service.appContext);
                                    long installStartTime = System.currentTimeMillis();
                                    CommonUtil.recordStartUpdateTime(this.service.appContext, String.valueOf(installStartTime));
                                    OplusRecoverySystem.oplusInstallPackageSpecial(this.service.appContext, normalFile);
                                    break;
                                } else {
                                    SauLogUtil.infoC("SetupZipService", "AB device do not support non-AB Update");
                                }
                            } else {
                                SauLogUtil.error("SetupZipService", "system copy to normal error");
                                Toast.makeText(this.service.appContext, "Something error happened, please try next time", Toast.LENGTH_SHORT).show();
                                this.service.finishSetup(false, "system copy to normal error", true);
                                return;
                            }
                        } else {
                            SauLogUtil.infoTypeZ("SetupZipService", "we install through silence way!");
                            File patchFile = new File(this.patchFilePath);
                            // On the silent way the A/B check reads the original patch before any
                            // copy, and only A/B packages are copied, to getSauZipTargetDir.
                            boolean isABPackage = ABUpdateUtils.isABPackage(patchFile);
                            if (isABPackage) {
                                File silentFile = new File(CommonUtil.getSauZipTargetDir(), patchFile.getName());
                                SauLogUtil.infoTypeZ("SetupZipService", "real path=" + silentFile.getAbsolutePath());
                                if (silentFile.exists()) {
                                    boolean deleted = silentFile.delete();
                                    SauLogUtil.debugC("SetupZipService", silentFile.getAbsolutePath() + " delete " + deleted);
                                }
                                boolean copied = CommonUtil.copyFile(patchFile.getAbsolutePath(), silentFile.getAbsolutePath());
                                SauLogUtil.infoC("SetupZipService", patchFile.getAbsolutePath() + " ,ABUpdateUtils.isABPackage = " + isABPackage);
                                if (copied) {
                                    if (!ABUpdateUtils.isSupportABUpdate()) {
                                        SauLogUtil.infoC("SetupZipService", "device do not support AB Update");
                                    } else {
                                        // Besides the targets used on the normal way, the .SAU
                                        // subdirectory also gets permissions; as there, a failure
                                        // only shows in the log.
                                        boolean chmodResult = ABUpdateUtils.setAllFilePermissions(new File("/data/oppo/coloros/sau")) && ABUpdateUtils.setAllFilePermissions(new File("/data/oppo/coloros/sau" + File.separator + ".SAU")) && ABUpdateUtils.setAllFilePermissions(CommonUtil.getSauZipTargetDir()) && ABUpdateUtils.setAllFilePermissions(silentFile);
                                        SauLogUtil.error("SetupZipService", "chmodResult = " + chmodResult);
                                        this.service.zipUpdater.startPayload(silentFile.getAbsolutePath());
                                        break;
                                    }
                                } else {
                                    SauLogUtil.error("SetupZipService", "system copy to silent error");
                                    this.service.finishSetup(false, "system copy to silent error", true);
                                    return;
                                }
                            } else {
                                if (!ABUpdateUtils.isSupportABUpdate()) {
                                    NotificationHelper.getInstance(this.service.appContext).cancelUpdateNotify();
                                    ABUpdateUtils.cancelCheckABRebootAlarm(this.service.appContext);
                                    // The elapsedRealtime written to the global "silent_reboot"
                                    // setting marks when the silent install began.
                                    Settings.Global.putLong(this.service.appContext.getContentResolver(), "silent_reboot", SystemClock.elapsedRealtime());
                                    SauLogUtil.infoTypeZ("SetupZipService", "sau not mt6755 series platform, two key pair");
                                    long installStartTime = System.currentTimeMillis();
                                    CommonUtil.recordStartUpdateTime(this.service.appContext, String.valueOf(installStartTime));
                                    // The silent non-A/B install passes the whole patchFiles list,
                                    // while the normal way passes one copied file.
                                    OplusRecoverySystem.installOplusSauPackageSpecial(this.service.appContext, patchFiles);
                                    break;
                                }
                                SauLogUtil.infoC("SetupZipService", "AB device do not support non-AB Update");
                            }
                        }
                        // Every install breaks out and every failed copy returns above, so only a
                        // package type that the device can't take gets here.
                        this.service.finishSetup(true, "package type not match device", true);
                    } catch (Exception e) {
                        SauLogUtil.infoTypeZ("SetupZipService", "SetupZipService  exception:" + e.toString());
                        e.printStackTrace();
                        this.service.finishSetup(true, "install exception", true);
                        return;
                    }
                } else {
                    // Reached when the list is null or empty, that is, when a repacked package
                    // failed verifyRepackedPackage.
                    SauLogUtil.infoTypeZ("SetupZipService", "zip patch file has been deleted");
                    this.service.finishSetup(true, "patch file not exist", true);
                    return;
                }
                break;
            case SetupZipService.MSG_SAU_AB_CHECK_REBOOT:
                ABUpdateUtils.checkRebootCondition(this.service.appContext);
                break;
        }
    }
}
