/*
 * Runs one APK patch job on whatever thread executes it. Under a partial wake lock capped at
 * PATCH_TIMEOUT, it resolves the installed APK path and a new output path, applies the patch file,
 * and compares the output's MD5 with the expected md5All. The outcome is written into the shared
 * PatchInfo, which is then posted to the handler as message 3002.
 */
package com.coloros.sau.patch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;

import java.io.File;

public class PatchRunnable implements Runnable {
    private static final String TAG = "PatchRunnable";
    private static final int PATCH_TIMEOUT = 180000;

    private Context mContext;
    private Handler mHandler;
    private PatchInfo mInfo;

    public PatchRunnable(Context context, Handler handler, PatchInfo info) {
        mContext = context;
        mHandler = handler;
        mInfo = info;
    }

    @Override
    public void run() {
        if (mInfo == null) {
            SauLogUtil.error(TAG, "PatchRunnable PatchInfo is null!");
            return;
        }
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_patch");
        // 180000 ms is three minutes. The lock is released automatically after that even if
        // patching is still running.
        wl.acquire(PATCH_TIMEOUT);
        mInfo.originApkFileName = PatchUtil.getToBePatchApkFilePath(mContext, mInfo.packageName);
        mInfo.newApkFileName = PatchUtil.createNewApkFileName(mContext, mInfo.packageName);
        long start = System.currentTimeMillis();

        SauLogUtil.infoC(TAG, "start to do patch " + mInfo.toString());
        // Success is judged afterwards from the output file, not from this call.
        PatchUtil.doPatch(mInfo.newApkFileName, mInfo.originApkFileName, mInfo.patchFileName);
        boolean success = true;
        File newApkFile = new File(mInfo.newApkFileName);
        if (newApkFile.exists() == false) {
            SauLogUtil.error(TAG,"patch return, but file not exists! " + mInfo.newApkFileName);
            success = false;
        }
        if (success) {
            String newApkMd5 = SauFileUtil.getInstance().getFileMd5(newApkFile);
            // The comparison ignores hex case. A null digest from a failed read counts as a
            // mismatch.
            if (newApkMd5 != null && newApkMd5.equalsIgnoreCase(mInfo.md5All)) {
                mInfo.status = PatchInfo.STATUS_PATCH_SUCCEED;
            } else {
                File patchFile = new File(mInfo.patchFileName);
                File oldApkFile = new File(mInfo.originApkFileName);
                // The patch and old APK digests are computed only to build the failure reason.
                String patchFileMd5 = SauFileUtil.getInstance().getFileMd5(patchFile);
                String oldApkFileMd5 = SauFileUtil.getInstance().getFileMd5(oldApkFile);
                SauLogUtil.infoC(TAG,"md5All verify failed!!  package:" + mInfo.packageName + ", newMd5=" +  newApkMd5 + ", mInfo.md5All=" + mInfo.md5All);
                mInfo.status = PatchInfo.STATUS_PATCH_FAIL;
                mInfo.reason = String.format(PatchInfo.FAIL_REASON_MD5_ALL_VERIFICATION, mInfo.patchFileName + ":" + patchFileMd5,
                        mInfo.originApkFileName + ":" + oldApkFileMd5,
                        mInfo.newApkFileName + ":" + newApkMd5 + ", from server md5_all:" + mInfo.md5All);
            }
        } else {
            mInfo.status = PatchInfo.STATUS_PATCH_FAIL;
            mInfo.reason = PatchInfo.FAIL_REASON_BSPATCH_RETURN_ERROR;
        }
        long patchTime = System.currentTimeMillis() - start;
        SauLogUtil.infoC(TAG, "[Per] [patch] [" + mInfo.packageName + "] cost " + patchTime + "ms");
        sendPatchResult(mInfo);
        try {
            // Keeps the wake lock for another 200 ms after posting the result. An interrupt only
            // cuts this pause short.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // isHeld guards against releasing a lock whose timed acquire has already expired;
        // releasing an unheld wake lock throws.
        if (wl.isHeld())
            wl.release();
    }

    private void sendPatchResult(PatchInfo info) {
        // The receiver gets what = 3002 with the PatchInfo in obj and must match on that code.
        Message msg = mHandler.obtainMessage(3002);
        msg.obj = info;
        mHandler.sendMessage(msg);
    }
}
