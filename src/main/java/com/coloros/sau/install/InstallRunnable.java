/*
 * Runs one queued install on a worker thread. It holds a partial wake lock, decides from
 * installInfo whether the install is allowed, and checks that the APK exists and its MD5 equals
 * md5All. It then streams the file into a PackageInstaller session. Refusals and failures are
 * reported by posting the info to handler as message 4002, with status 5 (popup blocked), 4 (not
 * allowed) or 2 (failed). After a successful commit, an InstallTimeoutRunnable is registered under
 * the request code and posted 120 s later. The real outcome arrives through the APP_INSTALL_RESULT
 * broadcast carrying that same request code.
 */
package com.coloros.sau.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.coloros.sau.R;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.service.ServiceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 批量安装。
 *
 */
public final class InstallRunnable implements Runnable {
    private static final String TAG = "InstallRunnable";

    /**
     * These four fields are package-private because InstallTimeoutRunnable and ToastRunnable read
     * them directly; requestCode is only meaningful after run has assigned it.
     */
    Context context;
    Handler handler;
    String pkgName;
    int requestCode;
    private AppInstallInfo installInfo;
    private boolean started = false;
    /**
     * Mirrors the status last written to installInfo on the early-exit paths.
     */
    private int installState = 1;
    private int retryCount = 0;

    public InstallRunnable(Context context, Handler handler, AppInstallInfo info) {
        this.context = context;
        this.handler = handler;
        installInfo = info;
        // pkgName is cached here so the timeout runnable can report it without going through
        // installInfo.
        pkgName = installInfo.pkgName;
    }

    @Override
    public final void run() {
        if (installInfo == null) {
            SauLogUtil.error(TAG, "InstallRunnable InstallInfo is null!");
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "sau:sau_install");
        // The 10 s timeout makes the lock drop on its own even if a path returns early; every exit
        // below also releases it when still held.
        wakeLock.acquire(10000L);

        SauLogUtil.infoTypeA(TAG, "InstallRunnable installing: " + installInfo.toString());

        // A popup is blocked only when flag 0x10 is set and dialogMode is not 1. For example,
        // flags 0x10 with dialogMode 0 exits with status 5, while flags 0x10 with dialogMode 1
        // continues.
        boolean PopupAllow = (installInfo.flags & 0x10) == 0
                || 1 == installInfo.dialogMode;

        if (!PopupAllow) {
            SauLogUtil.infoTypeA(TAG, "not allow install by poping dialog " + installInfo.pkgName);
            installState = 5;
            installInfo.status = installState;
            notifyInstallResult(installInfo);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }

        boolean result;
        // Install types 1 and 2 bypass the policy. Any other type installs only when forceInstall
        // is 1, or when isAutoUpdate(flags) holds and the market WLAN auto-update setting returns
        // true.
        if (installInfo.installType != 2 && installInfo.installType != 1) {
            boolean forceInstall = installInfo.forceInstall == 1;
            boolean autoUpdate = AppInstallInfo.isAutoUpdate(installInfo.flags);
            if (forceInstall) {
                result = true;
            } else if (autoUpdate) {
                result = SauStrategy.isMarketWlanAutoUpdateEnabled(context);
                SauLogUtil.infoTypeA("SAUStrategy", installInfo.pkgName
                        + " allow install decided by marketAutoUpdate=" + result);
            } else {
                result = false;
            }
        } else {
            SauLogUtil.infoTypeA("SAUStrategy", installInfo.pkgName
                    + " install info is from app jar or ui, allow install!");
            result = true;
        }
        if (!result) {
            SauLogUtil.infoTypeA(TAG, "not allow install " + installInfo.pkgName);
            installState = 4;
            installInfo.status = installState;
            notifyInstallResult(installInfo);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }

        // The upgrade status is written to the database before the file checks, so it is recorded
        // even when those checks then fail.
        DbHelper.updateUpgradeStatus(context, installInfo.pkgName, 9);

        // Each file problem has its own error code: -1001 for no file name, -1002 for a missing
        // file, -1003 for a checksum mismatch.
        if (installInfo.newApkFileName == null || installInfo.newApkFileName.isEmpty()) {
            SauLogUtil.infoC(TAG, "mInfo.newApkFileName is null or empty!! ");
            installState = 2;
            installInfo.status = installState;
            installInfo.errorMessage = "newApkFileName is null";
            installInfo.errorCode = -1001;
            notifyInstallResult(installInfo);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }

        File apkFile = new File(installInfo.newApkFileName);
        if (!apkFile.exists()) {
            SauLogUtil.infoTypeA(TAG, "apk file is not exist!!! maybe delete.. " +
                    installInfo.newApkFileName);
            installState = 2;
            installInfo.status = installState;
            installInfo.errorMessage = "can't find apk file " + installInfo.newApkFileName;
            installInfo.errorCode = -1002;
            notifyInstallResult(installInfo);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }
        // verify the md5
        String md5 = SauFileUtil.getInstance().getFileMd5(apkFile);
        // A null checksum, meaning the computation failed, or a null md5All both count as a
        // mismatch.
        if (md5 == null || !md5.equals(installInfo.md5All)) {
            String errorDesc = "apk file md5 mismatch the md5all,  file=" + installInfo.newApkFileName
                    + ", calcMd5=" + md5 + ", md5All=" + installInfo.md5All;
            SauLogUtil.infoTypeA(TAG, errorDesc);
            installState = 2;
            installInfo.status = installState;
            installInfo.errorMessage = errorDesc;
            installInfo.errorCode = -1003;
            notifyInstallResult(installInfo);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }

        long start = System.currentTimeMillis();

        // The toast is only for install type 2, shown when the target app is in the foreground or
        // the package is the named input method. It is posted to the main looper, because a Toast
        // needs a Looper thread, and delayed 1 s.
        if (installInfo.installType == 2) {
            String packageName = CommonUtil.getFrontPackageName();
            if ((packageName != null && packageName.equals(installInfo.pkgName)) ||
                    ((installInfo.pkgName != null && installInfo.pkgName.equals("com.sohu.inputmethod.sogouoem")))) {
                String label = CommonUtil.getAppLabel(context, installInfo.pkgName);
                if (label != null && !label.equals("")) {
                    String content = context.getApplicationContext()
                            .getString(R.string.toast_installing, String.valueOf(label));
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new ToastRunnable(this, content), 1000);
                }
            }
        }
        // For a self-install with flag 0x20 set, "pkgName&verCode" is recorded via
        // addForbidUninstallPkg and the thread sleeps 1 s first. An interrupt only logs and the
        // install continues.
        if (pkgName != null && pkgName.equals("com.coloros.sau")) {
            SauLogUtil.infoTypeA(TAG,
                    "installing myself, delay to ensure download result uploaded successfully.");
            // delay n seconds to ensure result of downloading saupkg to server successfully
            try {
                if ((installInfo.flags & 0x20) != 0) {
                    String value = pkgName + "&" + installInfo.verCode;
                    SauLogUtil.debugTypeA(TAG, "write " + value + " to xml");
                    CommonUtil.addForbidUninstallPkg(value);
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                SauLogUtil.error(TAG, "installing myself delay interrupted");
            }
        }
        SauLogUtil.infoTypeA(TAG, "pm.installPackage " + installInfo.newApkFileName);

        SharedPrefManager sharedPrefManager = new SharedPrefManager(context, 0);
        // The request code cycles from 1 to 10000 and is persisted, so each commit gets a distinct
        // PendingIntent. The default 1 becomes 2, a stored 5 becomes 6, and a stored 10000 wraps
        // to 1. This positive range never overlaps the negative codes used for single-app
        // installs.
        requestCode = sharedPrefManager.getIntOrDefault("sp_install_request_code", 1);
        if (requestCode == 10000) {
            requestCode = 1;
        } else {
            requestCode += 1;
        }
        sharedPrefManager.putInt("sp_install_request_code", requestCode);

        // Install type 1 goes into the result broadcast as EXTRA_INSTALL_TYPE.
        result = installApk(context, installInfo, 1, requestCode);
        if (!result) {
            // A status of 3 already on the info is kept; any other status becomes 2.
            if(installInfo.status != 3)
            installInfo.status = 2;
            notifyInstallResult(installInfo);
            SauLogUtil.warn(TAG, "installApk fail for " + installInfo.errorMessage);
        } else {
            // The timeout is registered in the handler's map under requestCode. If handler is not
            // a ServiceHandler, the cast failure is logged and the timeout is still posted.
            InstallTimeoutRunnable runnable = new InstallTimeoutRunnable(this);
            try {
                ServiceHandler serviceHandler = (ServiceHandler) handler;
                serviceHandler.putRunnable(requestCode, runnable);
            } catch (Exception e) {
                SauLogUtil.error(TAG, e.getMessage() + ", error - type cast error!");
            }
            handler.postDelayed(runnable, 120000L);
        }
        // A short pause before the wake lock is released.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The handler processes message 4002 on its own thread with the info as obj, so the info is
     * shared with that thread after this call.
     */
    private void notifyInstallResult(AppInstallInfo info) {
        Message msg = handler.obtainMessage(4002);
        msg.obj = info;
        handler.sendMessage(msg);
    }

    /**
     * 安装APk。
     *
     * @param context     the {@link Context}
     * @param info        the {@link AppInstallInfo} APP安装信息
     * @param installType 安装类型
     * @param requestCode 安装结果广播的请求码
     * @return {@code true} when successful, {@code false} otherwise
     */
    public static boolean installApk(Context context, AppInstallInfo info,
                                     int installType, int requestCode) {
        if (info == null) {
            return false;
        }
        // These checks only set errorCode and errorMessage; status is left for the caller to set.
        if (TextUtils.isEmpty(info.newApkFileName) || TextUtils.isEmpty(info.pkgName)) {
            SauLogUtil.infoTypeA(TAG, "installApk null parameter");
            info.errorCode = -1002;
            info.errorMessage = "internal error";
            return false;
        }

        File apkFile = new File(info.newApkFileName);
        String pkgName = info.pkgName;
        if (!apkFile.exists()) {
            SauLogUtil.infoTypeA(TAG, "installApk can't find file " + apkFile.getAbsolutePath());
            info.errorCode = -1002;
            info.errorMessage = "internal error";
            return false;
        }

        long length = apkFile.length();
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // The session id stays -1 until createSession succeeds; if createSession throws, the
        // IOException goes to the outer catch with nothing to abandon.
        int session = -1;
        try (InputStream in = new FileInputStream(apkFile)) {
            PackageInstaller.SessionParams sessionParams =
                    new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            session = packageInstaller.createSession(sessionParams);
            try (PackageInstaller.Session installSession = packageInstaller.openSession(session)) {
                try (OutputStream out = installSession.openWrite(pkgName, 0, length)) {
                    // The copy runs in chunks of at most 32 KiB, each read capped at the bytes
                    // still remaining, so exactly the length measured above is written. For
                    // example, 70000 bytes are read as 32768, 32768, then 4464.
                    byte[] buffer = new byte[32768];
                    while (length > 0) {
                        int numRead = in.read(buffer, 0,
                                (int) Math.min(32768L, length));
                        out.write(buffer, 0, numRead);
                        length -= numRead;
                    }
                }
                // The explicit in-app broadcast carries the package, start time, type and request
                // code back to InstallResultReceiver.
                Intent intent = new Intent("com.coloros.sau.APP_INSTALL_RESULT");
                intent.setPackage(context.getPackageName());
                intent.putExtra("EXTRA_PACKAGE_NAME", pkgName);
                intent.putExtra("EXTRA_START_TIME", System.currentTimeMillis());
                intent.putExtra("EXTRA_INSTALL_TYPE", installType);
                intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
                // FLAG_UPDATE_CURRENT with the request code means that a later commit reusing the
                // same code replaces these extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // commit returns at once; success here only means the session was handed to the
                // installer, not that the install finished.
                installSession.commit(pendingIntent.getIntentSender());
                return true;
            } catch (Exception ex) {
                packageInstaller.abandonSession(session);
                throw ex;
            }
        } catch (IOException ioe) {
            SauLogUtil.error(TAG, "Unable to transcribe restored apk for install " + ioe);
            info.errorCode = -1002;
            info.errorMessage = "session error " + ioe;
            return false;
        }
    }
}
