/*
 * Android service that takes resource-update, feedback and app-check requests as intents, turns
 * them into messages for a handler on a background thread, and holds the static steps that install
 * a downloaded resource package and record the result. installRes checks the download, then either
 * stores it whole as a zip or unzips it into a temp dir, vets every path and MD5 listed in its
 * sau_resource.xml, and replaces the resource dir whole (resType 1) or applies add, patch and
 * delete entries file by file (resType 0). processUpgradeFail and processUpgradeSuccess read the
 * errorType, tempDir and resDir that installRes leaves on the UpgradeInfo. They update the
 * database row, clean the temp tree, report statistics and hand the info to a feedback task on a
 * cached pool; success also writes a local config and broadcasts to bound packages.
 * checkUninstallApp deletes stored resources whose bound packages and database entry both fail
 * their checks.
 */
package com.coloros.sau.datares;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.FileUtils;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.service.SAUAppService;
import com.coloros.sau.update.DataResFeedbackTask;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.UpgradeStatistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataResService extends Service {
    private static final String TAG = "DataResService";
    /**
     * Per-code layout: final files go to RES_DIR/<code>, unzipping and patch staging happen under
     * RES_TMP_DIR/<code>, the local_config.xml from a success lives under CONFIG_DIR/<code>, and
     * EXEC_DIR/<code> gets a copy only for exec-flagged codes.
     */
    private static final String RES_DIR = "/data/oppo/common/sau_res/res";
    private static final String RES_TMP_DIR = "/data/oppo/common/sau_res/res_tmp";
    private static final String CONFIG_DIR = "/data/oppo/common/sau_res/config";
    private static final String EXEC_DIR = "/data/oppo_lib/sau_res";

    /**
     * Runs at background priority; its looper drives workHandler, so every message sent from
     * onStartCommand is handled one at a time off the main thread.
     */
    private final HandlerThread workThread = new HandlerThread("DataResWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
    List pendingList = new LinkedList();
    AtomicBoolean busy = new AtomicBoolean(false);
    UpgradeHandler workHandler;
    Context context;
    ExecutorService singleExecutor;
    private ExecutorService cachedExecutor;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // The service itself is the Context passed to database, utility and broadcast calls.
        this.context = this;
        this.singleExecutor = Executors.newSingleThreadExecutor();
        // Feedback tasks from submitUpgrade run on this pool, so several can run at once without
        // holding up the handler thread.
        this.cachedExecutor = Executors.newCachedThreadPool();
        this.workThread.start();
        // start() must come first, because getLooper returns null for a thread that has not been
        // started.
        this.workHandler = new UpgradeHandler(this, this.workThread.getLooper());
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or blank action is ignored; START_NOT_STICKY on every path means the
        // system does not recreate the service just to hand it a null intent.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return Service.START_NOT_STICKY;
        }
        String str;
        Message msg;
        if (action.equals("com.coloros.sau.DATARES_UPDATE")) {
            str = intent.getStringExtra("code");
            SauLogUtil.infoTypeD(TAG, "DataResService receive upgrade req for " + str);
            // A request without a code is dropped after the log line above; otherwise the code
            // string travels to the handler as msg.obj.
            if (!TextUtils.isEmpty(str)) {
                msg = this.workHandler.obtainMessage(1001);
                msg.obj = str;
                this.workHandler.sendMessage(msg);
            }
        } else if (action.equals("com.coloros.sau.DATARES_FEEDBACK")) {
            // Removing any pending 1003 first coalesces bursts, so one message fires 10000 ms
            // after the last feedback intent. Example: intents at 0 s and 4 s give a single
            // message at 14 s.
            this.workHandler.removeMessages(1003);
            this.workHandler.sendEmptyMessageDelayed(1003, 10000);
        } else if (action.equals("com.coloros.sau.DATARES_CHECK_UNINSTALL_APP")) {
            str = intent.getStringExtra("pkg");
            // Same pattern as the update action, with the package name as msg.obj and empty names
            // dropped.
            if (!TextUtils.isEmpty(str)) {
                msg = this.workHandler.obtainMessage(1004);
                msg.obj = str;
                this.workHandler.sendMessage(msg);
            }
        }
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        // After the messages already due, so none of them meets a shut-down executor. The cached
        // pool's idle threads end by themselves.
        this.workHandler.post(this.singleExecutor::shutdown);
        this.workThread.quitSafely();
    }

    final void submitUpgrade(UpgradeInfo upgradeInfo) {
        // Both the fail and the success path end here; the task runs on the cached pool, so the
        // caller returns without waiting for it.
        this.cachedExecutor.execute(new DataResFeedbackTask(this.context, upgradeInfo, 1));
    }

    /**
     * Nothing is sent when bindPackages is empty. Each broadcast is targeted with setPackage, and a
     * receiver must hold the given permission to get it.
     */
    final void broadcastUpdate(UpgradeInfo upgradeInfo) {
        if (!TextUtils.isEmpty(upgradeInfo.bindPackages)) {
            // One broadcast goes to each package in the returned list, carrying the code and
            // version.
            List<String> list = DataResUtil.getInstalledPackages(this.context, upgradeInfo.bindPackages);
            for (String pkg : list) {
                SauLogUtil.infoTypeD(TAG, "send res update bro to " + pkg + " for " + upgradeInfo.code);
                Intent intent = new Intent("com.coloros.sau.DATARES_UPDATE");
                intent.setPackage(pkg);
                intent.putExtra("code", upgradeInfo.code);
                intent.putExtra("version", upgradeInfo.version);
                this.context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
            }
        }
    }

    static void checkUninstallApp(Context context, String pkg) {
        // Each saved config is judged on its own; with none saved the method returns at once.
        List configs = DataResUtil.getAllLocalConfigs();
        if (configs.isEmpty()) {
            return;
        }
        for (ResConfigInfo config : (List<ResConfigInfo>) configs) {
            // A config is kept when hasInstalledPackage is true for its bound packages or when the
            // database entry for its code is still valid; only when both fail is it removed.
            if (!DataResUtil.hasInstalledPackage(context, config.bindPackages)
                    && !DataResUtil.isResEntryValid(DbHelper.queryDataResByBusiness(context, config.code))) {
                String reason = pkg + " installed ";
                // The dirs are deleted only after removeLocalConfig succeeds, so a config that
                // could not be removed keeps its res, temp and config dirs.
                if (DataResUtil.removeLocalConfig(config)) {
                    SauLogUtil.infoTypeD(TAG, "clear exist info " + config.code + " for reason:" + reason);
                    DataResUtil.removePath(RES_DIR + File.separator + config.code, true);
                    DataResUtil.removePath(RES_TMP_DIR + File.separator + config.code, true);
                    DataResUtil.removePath(CONFIG_DIR + File.separator + config.code, false);
                }
            }
        }
    }

    static boolean installRes(DataResService service, UpgradeInfo info) {
        // Status 7 goes to the database before any check, so the row shows this step even when
        // installRes returns false early.
        info.status = 7;
        DbHelper.updateDataResDownloadStatus(service.context, info);
        // Every early failure sets errorType and failReason on info and returns false;
        // processUpgradeFail picks its cleanup from errorType.
        if (!DataResUtil.isResEntryValid(info)) {
            info.errorType = -2;
            info.failReason = "db error";
            return false;
        }
        // A pending push-clear flag cancels this attempt once: the flag is reset before returning,
        // and errorType -6 is not one of the codes processUpgradeFail deletes dirs or records a
        // patch fail for.
        if (DataResUtil.getPushFlag(service.context, info.code)) {
            SauLogUtil.debugC(TAG, "found push clear flag for code " + info.code + " before upgrade");
            DataResUtil.setPushFlag(service.context, info.code, false);
            info.errorType = -6;
            info.failReason = "push clear";
            return false;
        }
        File downloadFile = new File(info.workPath);
        if (!downloadFile.exists()) {
            info.errorType = -2;
            info.failReason = "miss download file";
            return false;
        }
        // A download that fails signature verification is deleted before returning; a failed
        // delete is only logged.
        if (!CommonUtil.verifyDataRes(service.context, downloadFile)) {
            info.errorType = -8;
            info.failReason = "sign verify fail";
            if (!downloadFile.delete()) {
                SauLogUtil.warn(TAG, "delete download file for " + info.code + " failed");
            }
            return false;
        }

        // Bit 0x80 of the flags marks a package that has to be unzipped
        if ((info.configFlags & 0x80) == 0) {
            SauLogUtil.infoTypeD(TAG, info.code + " doesn't need to unzip");
            // Without unzip the package is kept as-is at RES_DIR/<code>/<code>.zip.
            String destDir = RES_DIR + File.separator + info.code;
            boolean dirReady = DataResUtil.ensureDirExists(destDir);
            if (!dirReady) {
                info.errorType = -2;
                info.failReason = "create dest dir fail";
            }
            String destPath = destDir + File.separator + info.code + ".zip";
            // copied ends true only when the dir exists and copyFile succeeds: dirReady false
            // keeps the dir error, dirReady true with a failed copy sets the copy error. On
            // success errorType is the positive 2 even though the method returns true.
            boolean copied = false;
            if (dirReady && !FileUtils.copyFile(downloadFile, new File(destPath))) {
                info.errorType = -2;
                info.failReason = "copy file error";
            } else {
                copied = dirReady;
            }
            if (copied) {
                info.errorType = 2;
                info.failReason = "no need unzip";
            }
            // Reached on every outcome of this branch, so the download is removed whether or not
            // the copy worked.
            if (!downloadFile.delete()) {
                SauLogUtil.warn(TAG, "delete download file for " + info.code + " failed");
            }
            return copied;
        }

        String tempDir = RES_TMP_DIR + File.separator + info.code;
        if (!DataResUtil.ensureDirExists(tempDir)) {
            info.errorType = -2;
            info.failReason = "create temp dir fail";
            return false;
        }
        DataResUtil.removePath(tempDir, false);
        String tempFilePath = tempDir + File.separator + info.extraInfo;
        if (!DataResUtil.ensureFileExists(tempFilePath)) {
            info.errorType = -2;
            info.failReason = "create temp dir fail";
            return false;
        }
        File tempFile = new File(tempFilePath);
        if (!FileUtils.copyFile(downloadFile, tempFile)) {
            info.errorType = -2;
            info.failReason = "copy file error";
            return false;
        }
        // 420 == 0644
        FileUtils.setPermissions(tempFile.getPath(), 420, -1, -1);
        // Set only from here on; failures before this line leave info.tempDir unchanged.
        info.tempDir = tempDir;
        if (!downloadFile.delete()) {
            SauLogUtil.warn(TAG, "delete download file for " + info.code + " failed");
        }
        SauLogUtil.infoTypeD(TAG, "start unzip from " + tempFilePath + " to " + tempDir);
        // The archive must unpack to sau_resource.xml plus a resource dir; a missing xml aborts
        // with -2, a missing resource dir is only logged here.
        DataResUtil.unzipFile(tempFilePath, tempDir);
        String xmlPath = tempDir + File.separator + "sau_resource.xml";
        File xmlFile = new File(xmlPath);
        File resourceDir = new File(tempDir, "resource");
        if (!xmlFile.exists()) {
            SauLogUtil.infoTypeD(TAG, "can't find right file after first unzip");
            info.errorType = -2;
            info.failReason = "can't find right file after first unzip";
            return false;
        }
        if (!resourceDir.exists()) {
            SauLogUtil.infoTypeD(TAG, "Caution--> can't find resource dir after first unzip");
        }
        String unzipResPath = tempDir + File.separator + "resource";
        // A null or empty list aborts; these entries drive every later step.
        info.fileInfoList = DataResUtil.parseFileInfoList(xmlPath);
        if (info.fileInfoList == null || info.fileInfoList.isEmpty()) {
            SauLogUtil.debugC(TAG, "fail to parse fileinfo list from xml");
            info.errorType = -2;
            info.failReason = "fail to parse fileinfo list from xml";
            return false;
        }
        // Every path from the xml is checked before any file is touched: subDir, name and
        // targetName alone, and name and targetName again under subDir. Example: name ../x
        // resolves outside the resource dir, so the whole install fails with -2. Null entries are
        // skipped.
        for (ResFileInfo fileInfo : (List<ResFileInfo>) info.fileInfoList) {
            if (fileInfo == null) {
                continue;
            }
            String subPrefix = TextUtils.isEmpty(fileInfo.subDir) ? "" : fileInfo.subDir + File.separator;
            if (!isWithinDir(unzipResPath, fileInfo.subDir)
                    || !isWithinDir(unzipResPath, fileInfo.name)
                    || (!TextUtils.isEmpty(fileInfo.name) && !isWithinDir(unzipResPath, subPrefix + fileInfo.name))
                    || !isWithinDir(unzipResPath, fileInfo.targetName)
                    || (!TextUtils.isEmpty(fileInfo.targetName)
                            && !isWithinDir(unzipResPath, subPrefix + fileInfo.targetName))) {
                String message = "invalid file path in xml: subDir=" + fileInfo.subDir + ", name=" + fileInfo.name
                        + ", target=" + fileInfo.targetName;
                SauLogUtil.error(TAG, message);
                info.errorType = -2;
                info.failReason = message;
                return false;
            }
        }

        // Operation types: 0 = add, 1 = patch, 2 = delete
        for (ResFileInfo fileInfo : (List<ResFileInfo>) info.fileInfoList) {
            if (fileInfo != null && !TextUtils.isEmpty(fileInfo.name)
                    && (fileInfo.opType == 0 || fileInfo.opType == 1)) {
                String filePath;
                // Only resType 1 looks under subDir in the unpacked tree; otherwise the name is
                // taken straight from the resource dir.
                if (info.resType == 1 && !TextUtils.isEmpty(fileInfo.subDir)) {
                    filePath = unzipResPath + File.separator + fileInfo.subDir + File.separator + fileInfo.name;
                } else {
                    filePath = unzipResPath + File.separator + fileInfo.name;
                }
                File file = new File(filePath);
                SauFileUtil.getInstance();
                String actualMd5 = SauFileUtil.getFileMd5(file);
                String expectMd5 = fileInfo.opType == 0 ? fileInfo.newMd5 : fileInfo.patchMd5;
                if (!TextUtils.isEmpty(actualMd5) && !TextUtils.isEmpty(expectMd5)
                        && actualMd5.equalsIgnoreCase(expectMd5)) {
                    SauLogUtil.infoTypeD(TAG, "verify unziped file pass: " + filePath);
                    continue;
                }
                String message = "verify unziped file   " + filePath + " fail, expect " + expectMd5
                        + " but find " + actualMd5;
                SauLogUtil.error(TAG, message);
                info.errorType = -2;
                info.failReason = message;
                return false;
            }
        }

        String resDir = RES_DIR + File.separator + info.code;
        // Stored on info so processUpgradeFail can delete this dir for errorType -5 or -4.
        info.resDir = resDir;
        // resType 1 swaps the whole dir: removePath runs on the old RES_DIR/<code> before
        // renameTo, and a failed rename returns -5, for which processUpgradeFail also removes the
        // config and res dirs. A resType other than 0 or 1 skips file placement and goes straight
        // to permissions.
        if (info.resType == 1) {
            SauLogUtil.infoTypeD(TAG, info.code + " type all, rename from " + unzipResPath + " to " + resDir);
            DataResUtil.removePath(resDir, true);
            boolean renamed = new File(unzipResPath).renameTo(new File(resDir));
            SauLogUtil.infoTypeD(TAG, "rename type-all resource dir result = " + renamed);
            if (!renamed) {
                info.errorType = -5;
                info.failReason = "rename type-all resource dir fail";
                return false;
            }
        } else if (info.resType == 0) {
            String readyDir = tempDir + File.separator + "package_ready";
            if (!DataResUtil.ensureDirExists(readyDir)) {
                String message = "failed to create ready dir " + readyDir;
                SauLogUtil.infoTypeD(TAG, message);
                info.errorType = -3;
                info.failReason = message;
                return false;
            }
            List<ResFileInfo> readyList = new ArrayList<>();
            for (ResFileInfo fileInfo : (List<ResFileInfo>) info.fileInfoList) {
                SauLogUtil.infoTypeD(TAG, "start patch " + fileInfo.name);
                if (!TextUtils.isEmpty(fileInfo.subDir)) {
                    String subReadyDir = readyDir + File.separator + fileInfo.subDir;
                    if (!DataResUtil.ensureDirExists(subReadyDir)) {
                        String message = "fail to create tmp new path for " + fileInfo.subDir + " file:" + fileInfo.name;
                        SauLogUtil.infoTypeD(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    // readyDir mirrors subDir inside package_ready so the copy pass rebuilds the
                    // same layout.
                    fileInfo.readyDir = subReadyDir;
                } else {
                    fileInfo.readyDir = readyDir;
                }
                File srcFile = new File(unzipResPath, fileInfo.name);
                if (fileInfo.opType == 0) {
                    // addName from getAfterUnderscore becomes the file name in readyDir; an empty
                    // result aborts with -3.
                    String addName = DataResUtil.getAfterUnderscore(fileInfo.name);
                    if (TextUtils.isEmpty(addName)) {
                        String message = "failed to get add-type fileName from " + fileInfo.name;
                        SauLogUtil.error(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    if (!FileUtils.copyFile(srcFile, new File(fileInfo.readyDir + File.separator + addName))) {
                        String message = "fail to add-type copy file from " + srcFile.getAbsolutePath() + " to "
                                + fileInfo.readyDir;
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    // name is overwritten with addName because the copy pass looks up add entries
                    // in readyDir by name.
                    fileInfo.name = addName;
                    readyList.add(fileInfo);
                    continue;
                }
                if (fileInfo.opType == 1) {
                    // The base for a patch is the file now in resDir at subDir/targetName; its MD5
                    // must equal baseMd5 before patching, and the output written to
                    // readyDir/targetName must then match newMd5.
                    String basePath;
                    if (TextUtils.isEmpty(fileInfo.subDir)) {
                        basePath = resDir + File.separator + fileInfo.targetName;
                    } else {
                        basePath = resDir + File.separator + fileInfo.subDir + File.separator + fileInfo.targetName;
                    }
                    File baseFile = new File(basePath);
                    if (!baseFile.exists()) {
                        String message = "can't find base file " + basePath;
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    SauFileUtil.getInstance();
                    String baseMd5 = SauFileUtil.getFileMd5(baseFile);
                    if (TextUtils.isEmpty(baseMd5) || TextUtils.isEmpty(fileInfo.baseMd5)
                            || !baseMd5.equalsIgnoreCase(fileInfo.baseMd5)) {
                        String message = "base file " + baseFile.getAbsolutePath() + " md5 dismatch, expect="
                                + fileInfo.baseMd5 + ", find=" + baseMd5;
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    String newPath = fileInfo.readyDir + File.separator + fileInfo.targetName;
                    SauLogUtil.infoTypeD(TAG,
                            "do patch patch=" + srcFile.getAbsolutePath() + ", origin=" + basePath + ", new=" + newPath);
                    // patchApk's own result is not read; the existence and MD5 checks below decide
                    // success.
                    DataResUtil.patchApk(newPath, basePath, srcFile.getAbsolutePath());
                    File newFile = new File(newPath);
                    if (!newFile.exists()) {
                        String message = "can't find new file " + newPath + " after patch";
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    SauFileUtil.getInstance();
                    String newMd5 = SauFileUtil.getFileMd5(newFile);
                    if (TextUtils.isEmpty(newMd5) || TextUtils.isEmpty(fileInfo.newMd5)
                            || !newMd5.equalsIgnoreCase(fileInfo.newMd5)) {
                        String message = "patch new file " + newPath + " md5 dismatch, expect=" + fileInfo.newMd5
                                + ", find=" + newMd5;
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -3;
                        info.failReason = message;
                        return false;
                    }
                    readyList.add(fileInfo);
                }
            }

            // Staged files are copied over resDir here; a failure (-4) can leave resDir partly
            // updated, and processUpgradeFail deletes the res and config dirs for -4.
            for (ResFileInfo fileInfo : readyList) {
                String fromDir = fileInfo.readyDir;
                String toDir;
                if (!TextUtils.isEmpty(fileInfo.subDir)) {
                    toDir = resDir + File.separator + fileInfo.subDir;
                } else {
                    toDir = resDir;
                }
                if (!DataResUtil.ensureDirExists(toDir)) {
                    String message = "patch copying ready file can't create dir " + toDir;
                    SauLogUtil.debugC(TAG, message);
                    info.errorType = -4;
                    info.failReason = message;
                    return false;
                }
                String readyName = fileInfo.name;
                // Patch output was written under targetName, adds under the rewritten name.
                if (fileInfo.opType == 1) {
                    readyName = fileInfo.targetName;
                }
                SauLogUtil.infoTypeD(TAG, "patch copy ready file " + readyName + " from " + fromDir + " to " + toDir);
                File fromFile = new File(fromDir, readyName);
                File toFile = new File(toDir, readyName);
                if (!FileUtils.copyFile(fromFile, toFile)) {
                    String message = "failed to copy ready-file from " + fromFile.getAbsolutePath() + " to "
                            + toFile.getAbsolutePath();
                    SauLogUtil.debugC(TAG, message);
                    info.errorType = -4;
                    info.failReason = message;
                    return false;
                }
            }

            // Each delete entry must name an existing file under resDir; a missing file or a
            // failed delete aborts with -4.
            for (ResFileInfo fileInfo : (List<ResFileInfo>) info.fileInfoList) {
                if (fileInfo.opType == 2) {
                    String targetDir;
                    if (!TextUtils.isEmpty(fileInfo.subDir)) {
                        targetDir = resDir + File.separator + fileInfo.subDir;
                    } else {
                        targetDir = resDir;
                    }
                    File target = new File(targetDir, fileInfo.name);
                    if (!target.exists()) {
                        String message = "can't find to-delete file " + target.getAbsolutePath();
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -4;
                        info.failReason = message;
                        return false;
                    }
                    if (!target.delete()) {
                        String message = "failed to delete to-delete res file " + target.getAbsolutePath();
                        SauLogUtil.debugC(TAG, message);
                        info.errorType = -4;
                        info.failReason = message;
                        return false;
                    }
                    // Remove the containing dir once it is empty
                    File dir = new File(targetDir);
                    File[] files = dir.listFiles();
                    // A dir that cannot be removed is only logged and does not fail the install.
                    if ((files == null || files.length == 0) && !dir.delete()) {
                        SauLogUtil.debugC(TAG, "failed to delete empty dir " + targetDir);
                    }
                }
            }

            SauLogUtil.infoTypeD(TAG, "start verify replaced file  from " + xmlPath);
            // The expected list from the xml is compared with the files actually under resDir; any
            // mismatch is -4.
            info.expectedFileList = DataResUtil.parseExpectFileList(xmlPath, resDir);
            List actualList = DataResUtil.collectFilesRecursively(service.context, resDir);
            if (!DataResUtil.compareFileInfoLists(info.expectedFileList, actualList)) {
                SauLogUtil.debugC(TAG, "failed to verify resource file list after replace");
                info.errorType = -4;
                info.failReason = "failed to verify resource file list after replace";
                return false;
            }
        }
        // Permissions are applied for every resType before the optional exec copy.
        DataResUtil.applyResPermissions(service.context, resDir);
        // The exec copy runs when execFlag is 1 or the code is exactly "camera": the exec dir is
        // created, removePath runs on it, resDir is copied in, and the copy gets the same
        // permission step.
        if (info.execFlag == 1 || "camera".equals(info.code)) {
            SauLogUtil.debugC(TAG, info.code + " need copy to exec dir");
            String execDir = EXEC_DIR + File.separator + info.code;
            if (!DataResUtil.ensureDirExists(execDir)) {
                String message = "failed to create exec dir " + execDir;
                SauLogUtil.debugC(TAG, message);
                info.errorType = -7;
                info.failReason = message;
                return false;
            }
            DataResUtil.removePath(execDir, true);
            if (!DataResUtil.copyDir(resDir, execDir)) {
                String message = "failed to copy to exec dir " + execDir;
                SauLogUtil.debugC(TAG, message);
                info.errorType = -7;
                info.failReason = message;
                return false;
            }
            DataResUtil.applyResPermissions(service.context, execDir);
        }
        return true;
    }

    /**
     * Both paths are resolved canonically, so .. and symlinks are followed, and the target must
     * lie strictly below baseDir. With baseDir /r: a/b gives /r/a/b and passes, ../x gives /x and
     * fails, and . gives /r itself and fails since base plus separator is required. Empty input
     * counts as inside; an IOException counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return true;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, relativePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The fail counter for this code and version is increased, and the row gets downloadStatus 0
     * and status 9 before the temp tree is removed.
     */
    static void processUpgradeFail(DataResService service, UpgradeInfo info) {
        SauLogUtil.infoTypeD(TAG, "processUpgradeFail " + info.code + " error=" + info.errorType);
        DataResUtil.incrementFailTime(service.context, info.code, info.version);
        info.downloadStatus = 0;
        info.status = 9;
        DbHelper.updateDataResUpgradeResult(service.context, info);
        DataResUtil.removePath(info.tempDir, true);
        // For -5 resDir may already be gone and for -4 partly rewritten, so the config and res
        // dirs are deleted too.
        if (info.errorType == -5 || info.errorType == -4) {
            String configDir = CONFIG_DIR + File.separator + info.code;
            DataResUtil.removePath(configDir, false);
            DataResUtil.removePath(info.resDir, false);
            SauLogUtil.debugC(TAG, "delete config=" + configDir + ", res=" + info.resDir + " for fail type=" + info.errorType);
        }
        // Only -2, -3 and -4 are recorded as patch failures; -6, -7 and -8 get neither extra step.
        if (info.errorType == -2 || info.errorType == -3 || info.errorType == -4) {
            DataResUtil.recordPatchFail(service.context, info.code, info.version, true);
        }
        UpgradeStatistics.report(service.context, info);
        service.submitUpgrade(info);
    }

    /**
     * Clears the fail counter and patch-fail mark, resets errorType to 0 even when installRes left
     * 2, sets status 8 and downloadStatus 1, writes the local config and removes the temp tree.
     * Reporting, feedback and the broadcast come last, in that order.
     */
    static void processUpgradeSuccess(DataResService service, UpgradeInfo info) {
        DataResUtil.resetFailTime(service.context, info.code, info.version);
        DataResUtil.recordPatchFail(service.context, info.code, info.version, false);
        info.errorType = 0;
        info.failReason = "";
        info.status = 8;
        info.downloadStatus = 1;
        DbHelper.updateDataResUpgradeResult(service.context, info);
        ResConfigInfo config = new ResConfigInfo();
        // Sits in CONFIG_DIR/<code>, the dir that checkUninstallApp and processUpgradeFail remove.
        config.configPath = CONFIG_DIR + File.separator + info.code + File.separator + "local_config.xml";
        config.code = info.code;
        config.version = info.version;
        config.path = info.downloadUrl;
        config.permission = info.fileName;
        // bindPackages is the same field broadcastUpdate passes to getInstalledPackages.
        config.bindPackages = info.bindPackages;
        config.updateTime = DataResUtil.formatCurrentTime();
        DataResUtil.writeLocalConfig(config);
        DataResUtil.removePath(info.tempDir, true);
        UpgradeStatistics.report(service.context, info);
        service.submitUpgrade(info);
        service.broadcastUpdate(info);
    }

    /**
     * Reports the outcome to SAUAppService as a start-service intent, with 1 for success and 0 for
     * failure.
     */
    static void notifyInstallResult(DataResService service, String code, boolean success) {
        Intent intent = new Intent(service, SAUAppService.class);
        intent.setAction("com.coloros.sau.DATARES_INSTALL_RESULT");
        intent.putExtra("extra_datares_install_buscode", code);
        intent.putExtra("extra_datares_install_result", success ? 1 : 0);
        service.context.startService(intent);
    }
}
