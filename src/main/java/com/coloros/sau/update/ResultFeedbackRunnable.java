/*
 * Sends one upgrade result report to the server on a background thread and logs the outcome. The
 * constructor used decides which fields are set: the app form sets version, SAU type and upgrade
 * result, and the zip form sets zip name and md5. run() picks the request by whether pkg equals
 * "zip_pkg". While it executes the request, parses the reply with
 * ResponseParser.parseFeedbackResult and closes the response, run() holds a partial wake lock and
 * the shared SAUApplication.lock.
 */
package com.coloros.sau.update;

import android.content.Context;
import android.os.PowerManager;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import okhttp3.Response;

/**
 * @Description : background thread for upgrade feedback
 */
public final class ResultFeedbackRunnable implements Runnable {
    private int resultCode;
    private String reason;
    private int resultType;
    private Context context;
    private int versionCode;
    private String pkg;
    private int sauType;
    private int upgradeResult;
    private String zipName;
    private String zipMd5;

    public ResultFeedbackRunnable(Context context, String pkg, int versionCode, int sauType,
                                  int upgradeResult, int resultCode, int resultType, String reason) {
        this.context = context;
        this.pkg = pkg;
        this.versionCode = versionCode;
        this.sauType = sauType;
        this.upgradeResult = upgradeResult;
        this.resultCode = resultCode;
        this.resultType = resultType;
        this.reason = reason;
    }

    /**
     * Leaves versionCode, sauType and upgradeResult at 0. run() sends the zip request only when
     * pkg equals "zip_pkg", so pkg still decides the path.
     */
    public ResultFeedbackRunnable(Context context, String pkg, String zipName, String zipMd5, int resultCode, int resultType, String reason) {
        this.context = context;
        this.pkg = pkg;
        this.zipName = zipName;
        this.zipMd5 = zipMd5;
        this.resultCode = resultCode;
        this.resultType = resultType;
        this.reason = reason;
    }

    @Override
    public void run() {
        // A null pkg ends the task before any wake lock is taken or request sent.
        if (pkg == null) {
            return;
        }
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_upgrade_feedback");
        // The 10 000 ms timeout frees the lock by itself if run() takes longer. Releasing an
        // unheld wake lock throws, which is why the release below checks isHeld first.
        wakeLock.acquire(10000);
        // The request, parse and close all run under SAUApplication.lock, so this report never
        // overlaps other code synchronized on that lock.
        synchronized(SAUApplication.lock) {
            Response appUpgResultResponse = null;
            if (pkg.equals("zip_pkg")) {
                appUpgResultResponse = CommonUtil.executeRequest(RequestBuilder.buildZipUpgradeRequest(context, RequestBuilder.ZIP_FEEDBACK_URI, zipName, zipMd5, resultCode, resultType, reason));
            } else {
                appUpgResultResponse = CommonUtil.executeRequest(RequestBuilder.buildAppUpgradeRequest(context, RequestBuilder.RESULT_FEEDBACK_URI, pkg, versionCode, sauType, resultCode, resultType, reason, upgradeResult));
            }
            
            if (null == appUpgResultResponse) {
                SauLogUtil.infoC("ResultFeedbackRunnable", "ResultFeedbackRunnable HttpResponse response is null");
            } else {
                SauLogUtil.infoC("ResultFeedbackRunnable", "ResultFeedbackRunnable response state is " + appUpgResultResponse.code());
                switch (appUpgResultResponse.code()) {
                case 200:
                    // The body is parsed only for status 200. A result of 1 means success, 0 a
                    // server-side failure and -1 no usable answer, and other values are ignored.
                    switch (ResponseParser.parseFeedbackResult(appUpgResultResponse)) {
                    case 0:
                        SauLogUtil.error("ResultFeedbackRunnable", "upgrade result feedback fail! pkg=" + pkg);
                        break;
                    case -1:
                        SauLogUtil.error("ResultFeedbackRunnable", "upgrade result feedback fail, return null! pkg=" + pkg);
                        break;
                    case 1:
                        SauLogUtil.infoC("ResultFeedbackRunnable", "upgrade result feedback success! pkg=" + pkg);
                        // Only a successful zip report clears the stored zip result and fail
                        // reason. On every other outcome, those preference keys stay in place.
                        if ("zip_pkg".equals(pkg)) {
                            SharedPrefManager pref = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
                            pref.remove("zip_report_result");
                            pref.remove("zip_report_fail_reason");
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 204:
                case 304:
                    SauLogUtil.error("ResultFeedbackRunnable", "ResultFeedbackRunnable response no content.");
                    break;
                case 403:
                case 404:
                    SauLogUtil.error("ResultFeedbackRunnable", "ResultFeedbackRunnable response no content.");
                    break;
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                    SauLogUtil.error("ResultFeedbackRunnable", "ResultFeedbackRunnable response return error.");
                    break;
                default:
                    break;
                }
            }
            // Runs inside the lock for every status, including the 200 path where the body has
            // already been read.
            CommonUtil.closeResponse(appUpgResultResponse);
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
