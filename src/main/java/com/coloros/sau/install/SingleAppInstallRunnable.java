/*
 * Installs one app named by package. It loads the app's install info from the database and runs
 * the same file-name, existence and MD5 checks as InstallRunnable, but without its popup or policy
 * gate. It commits through InstallRunnable.installApk with install type 2 and negative request
 * codes. Failures are posted to the handler as message 16001. After a successful commit, a
 * SingleAppTimeoutRunnable is registered and posted 120 s later.
 */
package com.coloros.sau.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.coloros.sau.R;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.service.ServiceHandler;

import java.io.File;

/**
 * 单个应用安装线程。
 *
 */
public final class SingleAppInstallRunnable implements Runnable {
    private static final String TAG = "SingleAppInstallRunnable";

    /**
     * These fields are package-private because SingleAppTimeoutRunnable and SingleAppToastRunnable
     * read them directly.
     */
    Context context;
    Handler handler;
    String pkgName;
    int requestCode;
    private int state;

    /**
     * 安装过单应用的实体类
     *
     * @param context the context
     * @param handler Handler
     * @param pkg     应用包名
     */
    public SingleAppInstallRunnable(Context context, Handler handler, String pkg) {
        this.context = context;
        this.handler = handler;
        pkgName = pkg;
        state = 1;
    }

    @Override
    public final void run() {

        if (pkgName == null) {
            SauLogUtil.debugC(TAG, "path or pkg is null");
            return;
        }
        // state is set to 1 by the constructor; the whole install only runs when it is still 1.
        if (state == 1) {

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "sau:sau_install");
            wakeLock.acquire(10000L);

            AppInstallInfo info = DbHelper.queryInstallInfo(context, pkgName);
            // The upgrade status is marked as 9 before the file checks, matching the batch path.
            DbHelper.updateUpgradeStatus(context, info.pkgName, 9);
            if (info.newApkFileName == null || info.newApkFileName.isEmpty()) {
                SauLogUtil.infoC(TAG, "info.newApkFileName is null or empty!! ");
                info.status = 2;
                info.errorMessage = "newApkFileName is null";
                info.errorCode = -1001;
                notifyInstallResult(info);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                return;
            }
            File apkFile = new File(info.newApkFileName);
            if (!apkFile.exists()) {
                SauLogUtil.infoTypeA(TAG, "apk file is not exist!!! maybe delete.. " + info.newApkFileName);
                info.status = 2;
                info.errorMessage = "can't find apk file " + info.newApkFileName;
                info.errorCode = -1002;
                notifyInstallResult(info);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                return;
            }
            // verify the md5
            String md5 = SauFileUtil.getInstance().getFileMd5(apkFile);
            // A null checksum or a null md5All fails with -1003, just as in the batch install.
            if (md5 == null || !md5.equals(info.md5All)) {
                String errorDesc = "apk file md5 mismatch the md5all,  file=" + info.newApkFileName
                        + ", calcMd5=" + md5 + ", md5All=" + info.md5All;
                SauLogUtil.infoTypeA(TAG, errorDesc);
                info.status = 2;
                info.errorMessage = errorDesc;
                info.errorCode = -1003;
                notifyInstallResult(info);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                return;
            }

            SauLogUtil.debugC(TAG, "real to install " + pkgName);

            // Unlike the batch path, the foreground toast is not limited to one install type.
            String packageName = CommonUtil.getFrontPackageName();
            if ((packageName != null && packageName.equals(info.pkgName)) ||
                    ((info.pkgName != null && info.pkgName.equals("com.sohu.inputmethod.sogouoem")))) {
                String label = CommonUtil.getAppLabel(context, info.pkgName);
                if (label != null && !label.equals("")) {
                    String content = context.getApplicationContext()
                            .getString(R.string.toast_installing, String.valueOf(label));
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new SingleAppToastRunnable(this, content), 1000);
                }
            }

            // A self-install with flag 0x20 set records "pkgName&verCode" and waits 1 s; an
            // interrupt only logs and the install continues.
            if (pkgName != null && pkgName.equals("com.coloros.sau")) {
                SauLogUtil.infoTypeA(TAG,
                        "installing myself, delay to ensure download result uploaded successfully.");
                // delay n seconds to ensure result of downloading saupkg to server successfully
                try {
                    if ((info.flags & 0x20) != 0) {
                        String value = pkgName + "&" + info.verCode;
                        SauLogUtil.debugTypeA(TAG, "write " + value + " to xml");
                        CommonUtil.addForbidUninstallPkg(value);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    SauLogUtil.error(TAG, "installing myself delay interrupted");
                }
            }


            SharedPrefManager sharedPrefManager = new SharedPrefManager(context, 0);
            // Single-app codes count down from -1 and wrap at -10000. The default -1 becomes -2,
            // and a stored -10000 becomes -1. This keeps them apart from InstallRunnable's
            // positive codes, so their PendingIntents never collide.
            requestCode = sharedPrefManager.getIntOrDefault("sp_single_install_request_code", -1);
            if (requestCode == -10000) {
                requestCode = -1;
            } else {
                requestCode -= 1;
            }
            sharedPrefManager.putInt("sp_single_install_request_code", requestCode);

            boolean result = InstallRunnable.installApk(context, info, 2, requestCode);
            if (!result) {
                // A status of 3 already on the info is kept; any other status becomes 2.
                if(info.status != 3)
                    info.status = 2;
                notifyInstallResult(info);

                SauLogUtil.warn(TAG, "installApk fail for " + info.errorMessage);
            } else {
                SingleAppTimeoutRunnable runnable = new SingleAppTimeoutRunnable(this);
                try {
                    ServiceHandler serviceHandler = (ServiceHandler) handler;
                    // If handler is not a ServiceHandler, the cast failure is logged and the
                    // timeout is still posted.
                    serviceHandler.putRunnable(requestCode, runnable);
                } catch (Exception e) {
                    SauLogUtil.error(TAG, e.getMessage() + ", error - type cast error!");
                }
                handler.postDelayed(runnable, 120000L);

            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void notifyInstallResult(AppInstallInfo info) {
        // Message 16001 here, unlike the batch runner's 4002, lets the handler tell single-app
        // results apart.
        Message msg = handler.obtainMessage(16001);
        msg.obj = info;
        handler.sendMessage(msg);
    }
}
