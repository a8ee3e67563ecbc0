/*
 * Runs on a handler-driven path to process one downloaded zip patch record. It holds a partial
 * wake lock, resolves the download directory and the temp and update folders under the patch
 * target directory, and does not apply the patch. It marks the zip finished in the database, then
 * sends message 5007 to the handler. Other helpers post a failure report through
 * ResultFeedbackRunnable, load the native patch library, and validate a target zip with the shared
 * PatchCheckParser.
 */
package com.coloros.sau.patch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.update.ResultFeedbackRunnable;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.io.File;

public class ZipPatchRunnable implements Runnable{
    private static final String TAG = "ZipPatchRunnable";

    private Context mContext;
    private Handler mHandler;
    private ZipPatchInfo mInfo;
    private PowerManager.WakeLock mWakelock = null;
    private String mSourceZip = null;
    private String mSourceZipNoEncrypt = null;
    private String mUpdatePath;
    private String mTempPath;
    private PatchParser mParser = null;
    private PatchCheckParser mCheckParser = null;
    private PatchZip mPatchzip = null;

    private static final int ZIP_PATCH_TIMEOUT = 180000;
    /**
     * FIRST_RATE is the value passed to PatchCheckParser.parse in isTargetZipValid; the static
     * block sets both rates.
     */
    private static double ZIP_PATCH_FIRST_RATE;
    private static double ZIP_PATCH_SECOND_RATE ;
    
    static {
        ZIP_PATCH_FIRST_RATE = 0.8d;
        ZIP_PATCH_SECOND_RATE = 0.2d;
    }

    public ZipPatchRunnable(Context context, Handler handler, ZipPatchInfo info) {
        mContext = context;
        mHandler = handler;
        mInfo = info;
    }

    @Override
    public void run() {
        // Without a file name the zip cannot be located, so run returns before taking the wake
        // lock or sending the result message.
        if (mInfo.name == null) {
            SauLogUtil.infoTypeZ(TAG, "zip get database exception!!");
            return;
        }

        if (mWakelock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the work proceeds; it is released
            // and cleared at the end of run.
            mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "sau:ZipPatchRunnable");
            mWakelock.acquire();
        }

        //set zip files path
        File dir = CommonUtil.getZipDir(mContext);
        String zipDirPath = dir.getAbsolutePath();//download zip path

        File rootDir = CommonUtil.getZipTargetDir();//patch target path
        String targetPath = rootDir.getAbsolutePath();
        // isTargetZipValid reads check-script from the temp folder and gives the update folder to
        // the check parser.
        mTempPath = targetPath + "/temp/";
        mUpdatePath = targetPath + "/update/";
        mSourceZip = zipDirPath + File.separator + mInfo.name;
        mSourceZipNoEncrypt = mSourceZip;

        //zip patch is not applied, the zip is marked finished right away
        SauLogUtil.warn(TAG, "do not allow zip patch, skip applypatch");
        // The finished mark is keyed by the full source zip path.
        DbHelper.markZipPatchFinished(mContext, mSourceZip);

        //send patch result message
        sendPatchResult();

        if (mWakelock != null) {
            mWakelock.release();
            mWakelock = null;
        }
    }

    private void reportPatchFailedResult() {
        String otaVersion = CommonUtil.getOtaVersion();
        String dataId = CommonUtil.getDataId(mContext);
        SharedPrefManager spf = new SharedPrefManager(mContext, SharedPrefManager.NEW_VERSION_INFO);
        String zipVer = spf.getString("zip_to_data_version");
        String toVer = spf.getString("zip_to_ver");
        String patched_ver = "".equals(zipVer) ? dataId : zipVer;
        String base_ver = "".equals(toVer) ? otaVersion : toVer;
        // The from-version is otaVersion_dataId. The to-version uses the stored zip_to_ver and
        // zip_to_data_version, and an empty stored value falls back to the current OTA version or
        // data id. The report is posted to the handler's thread.
        ResultFeedbackRunnable uploadResultRunnable = new ResultFeedbackRunnable(mContext, "zip_pkg", otaVersion + "_" + dataId, base_ver + "_" + patched_ver, -1, -1, "patch resource file not found : " + mSourceZip);
        mHandler.post(uploadResultRunnable);
    }

    private void sendPatchResult() {
        // The message carries only the what code 5007, with no arguments or object.
        Message msg = mHandler.obtainMessage(5007);
        mHandler.sendMessage(msg);
    }

    /**
     * True when the native library loads; an UnsatisfiedLinkError becomes false instead of
     * propagating.
     */
    private boolean assertPatchSoAvail() {
        try {
            System.loadLibrary("coloros_sau_applypatch");
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }

    /**
     * The setters overwrite whatever the shared PatchCheckParser singleton held before, and the
     * result is parse's verdict on out against the unencrypted source zip.
     */
    private boolean isTargetZipValid(String out) {
        mCheckParser = PatchCheckParser.getInstance();
        mCheckParser.setUpdatePath(this.mUpdatePath);
        mCheckParser.setSourceScript(mTempPath + "check-script");
        mCheckParser.setZipFile(this.mSourceZipNoEncrypt);
        mCheckParser.setPrivateZipFile(out);

        return mCheckParser.parse(this.mContext, ZIP_PATCH_FIRST_RATE);
    }
}
